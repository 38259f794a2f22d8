/*
 * Draws a row of zoom-in, traffic and zoom-out buttons in the bottom-right corner of this layer's
 * screen rectangle and turns touches on them into zoom and traffic changes on the owning
 * TileMapControl. onDown, or onTouchEvent on ACTION_DOWN, stores a copy of the down event in
 * mDownEvent. Most later gesture callbacks act only while that copy is non-null, and several clear
 * it once they have acted. Zoom changes stay within the owner's min and max zoom levels, and the
 * traffic button toggles the owner's traffic layers. setButtonStates syncs the button images with
 * the owner's state, and invalidating the screen rectangle makes draw place and paint the buttons
 * again.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.navbuilder.nb.build.BuildConfig;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.resource.Resource;

/**
 * the Zoom control, only for internal use.
 *
 */
public class ZoomLayer extends Layer
{
    /**
     * Tag for the debug-only log calls in the touch handlers.
     */
    private static final String LOG_TAG = "ZoomLayer";

    /**
     * Gap placed to the left of the traffic and zoom-out buttons; the zoom-in button sits right at
     * the margin with no gap.
     */
    private static final int ICON_SPACING = 2; // in pixels

    /**
     * Distances from the right and bottom edges of the screen rectangle to the button row.
     */
    private static final int RIGHT_MARGIN = 4; // in pixels
    private static final int BOTTOM_MARGIN = 4; // in pixels

    /**
     * Ids given to the buttons and returned by getButtonPressed; BUTTON_NONE means no visible
     * button lies under the point.
     */
    private static final int BUTTON_NONE = 0;
    private static final int BUTTON_ZOOMIN = 1;
    private static final int BUTTON_ZOOMOUT = 2;
    private static final int BUTTON_TRAFFIC = 3;

    /**
     * The owner layer cast to TileMapControl, read for zoom levels and traffic visibility and
     * called to change them.
     */
    protected TileMapControl mOwnerLayer;

    /**
     * When false, draw skips both zoom buttons and setButtonStates leaves their enable state
     * untouched.
     */
    protected boolean mZoomButtonsEnable = true;
    /**
     * When false, draw skips the traffic button and setButtonStates puts it in the disabled state.
     */
    protected boolean mTrafficButtonEnable = true;

    /**
     * Copy of the down event that started the current gesture. onDown sets it only when a button
     * was hit, but onTouchEvent sets it on every ACTION_DOWN. A non-null value is what lets the
     * tap, press, long-press and double-tap handlers act.
     */
    protected MotionEvent mDownEvent;

    private Button mZoomInButton;
    private Button mZoomOutButton;
    private ToggleButton mTrafficButton;

    /**
     * ownerLayer must be a TileMapControl or the cast throws ClassCastException; the owner must
     * already report zoom levels, because setButtonStates reads them before the constructor
     * returns.
     */
    protected ZoomLayer(NBIContext context, String name, Layer ownerLayer, LayerConfig config)
    {
        super(context, name, ownerLayer, config);
        mOwnerLayer = (TileMapControl) ownerLayer;
        Resource resource = getResource();
        mZoomOutButton = new Button(
                resource,
                BUTTON_ZOOMOUT,
                Resource.ZOOM_OUT_ENABLED,
                Resource.ZOOM_OUT_DISABLED,
                Resource.ZOOM_OUT_PRESSED);

        mZoomInButton = new Button(
                resource,
                BUTTON_ZOOMIN,
                Resource.ZOOM_IN_ENABLED,
                Resource.ZOOM_IN_DISABLED,
                Resource.ZOOM_IN_PRESSED);

        // The two content images stand for traffic shown and traffic hidden; setButtonStates
        // chooses between them.
        mTrafficButton = new ToggleButton( resource, BUTTON_TRAFFIC,
                Resource.TRAFFIC_ON,		// Label/Content State 1
                Resource.TRAFFIC_OFF,		// Label/Content State 2
                Resource.TRAFFIC_DISABLED,	// Disabled State
                Resource.TRAFFIC_PRESSED );		// Pressed (ACTION_DOWN) State

        // Gives the buttons images that match the owner's current zoom and traffic state from the
        // start.
        setButtonStates();
    }

    /**
     * Only stores the flag; nothing is redrawn until the next draw or setButtonStates call.
     */
    public void setZoomButtonsEnable(boolean onoff)
    {
        mZoomButtonsEnable = onoff;
    }

    public void setTrafficButtonEnable(boolean onoff)
    {
        mTrafficButtonEnable = onoff;
    }

    /**
     * Resyncs every button, the zoom buttons included, not just the traffic one.
     */
    public void updateTrafficButton()
    {
        setButtonStates();
    }

    /**
     * Derives each button's state from the owner. For example, with zoom 5, min 1 and max 5,
     * zoom-in is disabled and zoom-out enabled. With zoom 1 and min equal to max equal to 1, both
     * are disabled.
     */
    private void setButtonStates()
    {
        int currentZoomLevel = mOwnerLayer.getZoomLevel();
        int minZoomLevel = mOwnerLayer.getMinZoomLevel();
        int maxZoomLevel = mOwnerLayer.getMaxZoomLevel();

        if(mZoomButtonsEnable)
        {
            // If zooming in isn't possible
            mZoomInButton.setEnable(currentZoomLevel != maxZoomLevel);    // If we're zoomed all the way in, disable buttons

            // If zooming out isn't possible
            mZoomOutButton.setEnable(currentZoomLevel != minZoomLevel);
        }

        // Traffic visible maps to the plain enabled state and hidden maps to the toggled state, so
        // the image follows the owner and not the last tap.
        if(mTrafficButtonEnable)
        {
            mTrafficButton.setState(mOwnerLayer.isTrafficLayerVisible()
                    ? Button.BUTTON_STATE_ENABLED      // STATE of traffic on
                    : ToggleButton.BUTTON_STATE_TOGGLED);	// STATE of traffic off
        }
        else
        {
            mTrafficButton.setState(Button.BUTTON_STATE_DISABLED);
        }
    }

    /**
     * @see com.alvatec.map.internal.tilemap.Layer#draw(android.graphics.Canvas,
     *      com.alvatec.common.data.Rectangle, boolean)
     */
    @Override
    public void draw(Canvas canvas, Rectangle clipRect, boolean toScreenBitmap)
    {
        // A hidden layer draws nothing, and the button positions from the previous draw stay as
        // they were.
        if (!isVisible())
        {
            return;
        }

        int zoomLevel = mOwnerLayer.getZoomLevel();
        int minZoomLevel = mOwnerLayer.getMinZoomLevel();
        int maxZoomLevel = mOwnerLayer.getMaxZoomLevel();

        Rectangle bound = getScreenRectangle();
        DebugFormatter.log("ZoomLayer.draw(rectangle)", bound.toString());

        int width = bound.getWidth();
        int height = bound.getHeight();

        // Positions come from the rectangle's width and height only. With a width of 480, a height
        // of 800 and 40-pixel buttons, zoom-in gets left 436 and top 756, traffic gets left 394
        // and zoom-out gets left 352, all with their bottoms at 796.
        int x = width - RIGHT_MARGIN;
        int y = height - BOTTOM_MARGIN;

        //If zoom buttons are enabled
        if(mZoomButtonsEnable)
        {
            x -= (mZoomInButton.getWidth());
            int top = y - mZoomInButton.getHeight();
            mZoomInButton.setTopLeft(x, top);

            // The enable state is worked out again on every draw, so a zoom change made elsewhere
            // shows even if setButtonStates was not called.
            if(zoomLevel == maxZoomLevel)
            {
                mZoomInButton.setEnable(false);
            }
            else
            {
                if(!mZoomInButton.isEnabled())
                {
                    mZoomInButton.setEnable(true);
                }
            }

            mZoomInButton.setVisible(true);
            mZoomInButton.draw(canvas);
        }

        //If traffic is enabled
        if(mTrafficButtonEnable)
        {
            // Moving x left by the width plus the gap builds the row from right to left. If the
            // traffic button is disabled, zoom-out lands directly left of zoom-in.
            x -= (mTrafficButton.getWidth() + ICON_SPACING);
            int top = y - mTrafficButton.getHeight();
            mTrafficButton.setTopLeft(x, top);

            mTrafficButton.setVisible(true);
            mTrafficButton.draw(canvas);
        }

        if(mZoomButtonsEnable)
        {
            x -= (mZoomOutButton.getWidth() + ICON_SPACING);
            int top = y - mZoomOutButton.getHeight();
            mZoomOutButton.setTopLeft(x, top);

            if(zoomLevel == minZoomLevel)
            {
                mZoomOutButton.setEnable(false);
            }
            else
            {
                if(!mZoomOutButton.isEnabled())
                {
                    mZoomOutButton.setEnable(true);
                }
            }
            mZoomOutButton.setVisible(true);
            mZoomOutButton.draw(canvas);
        }

    }

    /**
     * Returns the id of the visible button under the touch point, or BUTTON_NONE.
     */
    private int getButtonPressed(TouchEvent event)
    {
        // Hit test against the bounds set by the last draw. Rect.intersect with a zero-size touch
        // rect is true only for points strictly inside, so edge pixels miss. It also shrinks bb
        // when it succeeds, which is why bb is set again before each test. Buttons are checked
        // zoom-in, zoom-out, then traffic, and the first hit wins.
        Rect bb = new Rect();
        Rect touch = new Rect();
        MotionEvent me = event.getMotionEvent();
        int touchX = (int) me.getX();
        int touchY = (int) me.getY();
        touch.set(touchX, touchY, touchX, touchY);

        bb.set(mZoomInButton.getLeft(),
                mZoomInButton.getTop(),
                mZoomInButton.getLeft() + mZoomInButton.getWidth(),
                mZoomInButton.getTop() + mZoomInButton.getHeight());
        if (mZoomInButton.isVisible() && bb.intersect(touch))
        {
            return BUTTON_ZOOMIN;
        }

        bb.set(mZoomOutButton.getLeft(),
                mZoomOutButton.getTop(),
                mZoomOutButton.getLeft() + mZoomOutButton.getWidth(),
                mZoomOutButton.getTop() + mZoomOutButton.getHeight());
        if (mZoomOutButton.isVisible() && bb.intersect(touch))
        {
            return BUTTON_ZOOMOUT;
        }

        bb.set(mTrafficButton.getLeft(),
                mTrafficButton.getTop(),
                mTrafficButton.getLeft() + mTrafficButton.getWidth(),
                mTrafficButton.getTop() + mTrafficButton.getHeight());
        if (mTrafficButton.isVisible() && bb.intersect(touch))
        {
            return BUTTON_TRAFFIC;
        }

        return BUTTON_NONE;
    }

    /**
     * @see com.alvatec.map.internal.tilemap.Layer#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent event)
    {
        // A hidden layer claims no touches, so the gesture passes to other layers.
        if (!isVisible())
        {
            return false;
        }
        boolean processed = false;
        TouchEvent te = new TouchEvent(event);
        int id = getButtonPressed(te);
        // Any button hit claims the gesture and keeps a copy of the event, because the framework
        // may reuse the original after this call.
        if (id == BUTTON_ZOOMIN || id == BUTTON_ZOOMOUT || id == BUTTON_TRAFFIC)
        {
            processed = true;
            // Save a event for if a onSingleTapUp occurs later
            mDownEvent = MotionEvent.obtain(event);
        }
        else
        {
            // A miss clears any old copy so later callbacks ignore a gesture that began off the
            // buttons.
            mDownEvent = null;
        }
        return processed;
    }

    /**
     * @see com.alvatec.map.internal.tilemap.Layer#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        if(BuildConfig.DEBUG) DebugFormatter.log(LOG_TAG, "onSingleTapConfirmed()");

        if (!isVisible())
        {
            return false;
        }
        boolean processed = false;
        if (mDownEvent != null)
        {
            // We must have done a onDown to be here or else this is being passed from
            // another layer and not a ZoomButton event!
            TouchEvent te = new TouchEvent(event);

            // The button is chosen from the confirming event's position, not the stored down
            // event's, so the action follows where the tap ended.
            int id = getButtonPressed(te);
            int currentZoomLevel = mOwnerLayer.getZoomLevel();
            int minZoomLevel = mOwnerLayer.getMinZoomLevel();
            int maxZoomLevel = mOwnerLayer.getMaxZoomLevel();

            if (id == BUTTON_ZOOMIN)
            {
                // At the limit the tap still counts as processed and is consumed, but the zoom
                // does not change.
                if (currentZoomLevel < maxZoomLevel)
                {
                    mOwnerLayer.setZoomLevel(currentZoomLevel + 1, true, true);
                }
                //Signal we have handled this
                processed = true;
            }
            else if (id == BUTTON_ZOOMOUT)
            {
                if (currentZoomLevel > minZoomLevel)
                {
                    mOwnerLayer.setZoomLevel(currentZoomLevel - 1, true, true);
                }
                //Signal we have handled this
                processed = true;
            }
            else if(id == BUTTON_TRAFFIC)
            {
                // Flips traffic, then sets incidents to whatever traffic visibility the owner
                // reports afterwards, so the two layers end up matching.
                boolean newState = !mOwnerLayer.isTrafficLayerVisible();

                mOwnerLayer.setTrafficLayerVisibility( newState, true );
                mOwnerLayer.setTrafficIncidentsLayerVisibility( mOwnerLayer.isTrafficLayerVisible(), true );

                //Signal we have handled this
                processed = true;
            }

            // Resyncs the images after the change and clears the down copy, so another callback
            // for this gesture cannot repeat the action.
            setButtonStates();
            mDownEvent = null;
        }
        return processed;
    }

    /**
     * Invoked on a up event. If pressed, redraw the button.
     *
     * @param event item wrapping click location
     * @return true if the event was processed
     * @see com.alvatec.map.internal.tilemap.Layer#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // Neither checks visibility nor clears mDownEvent, so onSingleTapConfirmed can still act
        // later; it only restores the normal images over any pressed image and redraws.
        boolean processed = false;
        if (mDownEvent != null)
        {
            setButtonStates();
            invalidate(this, getScreenRectangle());
            processed = true;
        }
        return processed;
    }

    /**
     * For ON a button events
     */
    private boolean isTouchInButton(int buttonID, TouchEvent event)
    {
        // Unlike getButtonPressed, it ignores visibility and checks only the button named by
        // buttonID; BUTTON_NONE or any unknown id gives false.
        boolean proc = false;

        Rectangle bb = new Rectangle();
        MotionEvent me = event.getMotionEvent();
        if (buttonID == BUTTON_ZOOMIN)
        {
            bb.set(mZoomInButton.getLeft(),
                    mZoomInButton.getTop(),
                    mZoomInButton.getLeft() + mZoomInButton.getWidth(),
                    mZoomInButton.getTop() + mZoomInButton.getHeight());

            if (bb.isPointInRectangle((int) me.getX(), (int) me.getY()))
            {
                proc = true;
            }
        }
        else if (buttonID == BUTTON_ZOOMOUT)
        {
            bb.set(mZoomOutButton.getLeft(),
                    mZoomOutButton.getTop(),
                    mZoomOutButton.getLeft() + mZoomOutButton.getWidth(),
                    mZoomOutButton.getTop() + mZoomOutButton.getHeight());
            if (bb.isPointInRectangle((int) me.getX(), (int) me.getY()))
            {
                proc = true;
            }
        }
        else if (buttonID == BUTTON_TRAFFIC)
        {
            bb.set(mTrafficButton.getLeft(),
                    mTrafficButton.getTop(),
                    mTrafficButton.getLeft() + mTrafficButton.getWidth(),
                    mTrafficButton.getTop() + mTrafficButton.getHeight());
            if (bb.isPointInRectangle((int) me.getX(), (int) me.getY()))
            {
                proc = true;
            }
        }
        return proc;
    }

    /**
     * @see com.alvatec.map.internal.tilemap.Layer#onTouchEvent(com.alvatec.map.internal.event.TouchEvent)
     */
    @Override
    public boolean onTouchEvent(TouchEvent event)
    {
        if (!isVisible())
        {
            return false;
        }

        boolean proc = false;

        MotionEvent me = event.getMotionEvent();
        switch (me.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Stores the down event even when no button is hit, unlike onDown; only a hit
                // makes the event count as processed.
                if(BuildConfig.DEBUG) DebugFormatter.log(LOG_TAG, "onTouchEvent(ACTION_DOWN) - x: " + Integer.toString((int)me.getX()) + " y: " + Integer.toString((int)me.getY()));

                // Save a event for if a onSingleTapUp occurs later
                mDownEvent = MotionEvent.obtain(me);

                int id = getButtonPressed(event);
                if (id == BUTTON_ZOOMIN)
                {
                    proc = true;
                }
                else if (id == BUTTON_ZOOMOUT)
                {
                    proc = true;
                }
                else if (id == BUTTON_TRAFFIC)
                {
                    proc = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ends the gesture: the images are reset, the stored event is dropped and the
                // layer is redrawn, even if the finger lifted off the buttons.
                if (mDownEvent != null)
                {
                    if(BuildConfig.DEBUG) DebugFormatter.log (LOG_TAG, "onTouchEvent(ACTION_UP) - x: " + Integer.toString((int)me.getX()) + " y: " + Integer.toString((int)me.getY()));

                    // This will handle the button images so we don't need to handle it elsewhere
                    setButtonStates();
                    mDownEvent = null;

                    invalidate(this, getScreenRectangle());
                    proc = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Moving off every button makes getButtonPressed return BUTTON_NONE and the check
                // fail. The images are then reset, which clears any pressed look, but mDownEvent
                // is kept, so a later tap callback can still act.
                if (mDownEvent != null)
                {
                    if(BuildConfig.DEBUG) DebugFormatter.log (LOG_TAG, "onTouchEvent(ACTION_MOVE) - x: " + Integer.toString((int)me.getX()) + " y: " + Integer.toString((int)me.getY()));

                    int tid = getButtonPressed(event);
                    if(isTouchInButton(tid, event))
                    {
                        proc = true;
                    }
                    else
                    {
                        setButtonStates();
                        invalidate(this, getScreenRectangle());
                    }
                }
                break;

            // Outside and cancel events are ignored and leave mDownEvent as it is.
            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return proc;
    }

    /**
     * @see com.alvatec.map.internal.tilemap.Layer#onShowPress(android.view.MotionEvent)
     */
    @Override
    public boolean onShowPress(MotionEvent event)
    {
        // Shows the pressed image only on an enabled zoom button; the traffic button gets it even
        // when disabled. The call returns true and redraws whenever a down event is stored, even
        // if no button is under the point.
        if (mDownEvent != null)
        {
            if(BuildConfig.DEBUG) DebugFormatter.log(LOG_TAG, "onShowPress() - mDownEvent: " + mDownEvent.toString());
            int id = getButtonPressed(new TouchEvent(event));
            // State 3 shows the pressed image
            if (id == BUTTON_ZOOMIN && mZoomInButton.isEnabled())
            {
                mZoomInButton.setState(Button.BUTTON_STATE_PRESSED);
            }
            else if (id == BUTTON_ZOOMOUT && mZoomOutButton.isEnabled())
            {
                mZoomOutButton.setState(Button.BUTTON_STATE_PRESSED);
            }
            else if (id == BUTTON_TRAFFIC)
            {
                mTrafficButton.setState(Button.BUTTON_STATE_PRESSED);
            }

            Rectangle rect = getScreenRectangle();
            invalidate(this, rect);
            return true;
        }
        return false;
    }

    /**
     * This is handled for zoom in/out by button hold
     */
    @Override
    public boolean onLongPress(MotionEvent event)
    {
        // A long press zooms one step, within min and max. For traffic it flips each layer from
        // its own current value, so layers that were out of step stay out of step, unlike the
        // single-tap path.
        boolean processed = false;
        if (mDownEvent != null)
        {
            int id = getButtonPressed(new TouchEvent(event));
            int currentZoomLevel = mOwnerLayer.getZoomLevel();
            int minZoomLevel = mOwnerLayer.getMinZoomLevel();
            int maxZoomLevel = mOwnerLayer.getMaxZoomLevel();

            if (id == BUTTON_ZOOMIN)
            {
                // Zoom in!
                if (currentZoomLevel < maxZoomLevel)
                {
                    mOwnerLayer.setZoomLevel(currentZoomLevel + 1, true, true);
                }
            }
            else if (id == BUTTON_ZOOMOUT)
            {
                // Zoom out!
                if (currentZoomLevel > minZoomLevel)
                {
                    mOwnerLayer.setZoomLevel(currentZoomLevel - 1, true, true);
                }
            }
            else if (id == BUTTON_TRAFFIC)
            {
                boolean trafficShowing = mOwnerLayer.isTrafficLayerVisible();
                boolean trafficIncidentsShowing = mOwnerLayer.isTrafficIncidentsLayerVisible();

                mOwnerLayer.setTrafficLayerVisibility( !trafficShowing, true );
                mOwnerLayer.setTrafficIncidentsLayerVisibility( !trafficIncidentsShowing, true );
            }

            setButtonStates();
            invalidate(this, getScreenRectangle());
            processed = true;

            mDownEvent = null;
        }
        return processed;
    }

    /**
     * This is handled for zoom in/out by button double tap
     */
    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        // Zooms two levels if the limit allows it, otherwise one. For example, with zoom 4 and max
        // 5, the step of 2 would reach 6 and is skipped, so the step of 1 zooms to 5. At 5 nothing
        // changes and no redraw happens. A double tap on traffic is consumed but does nothing.
        boolean zoomed = false;
        boolean processed = false;
        if (mDownEvent != null)
        {
            int id = getButtonPressed(new TouchEvent(event));
            if (id != BUTTON_NONE)
            {
                int currentZoomLevel = mOwnerLayer.getZoomLevel();
                int minZoomLevel = mOwnerLayer.getMinZoomLevel();
                int maxZoomLevel = mOwnerLayer.getMaxZoomLevel();
                processed = true;
                if (id == BUTTON_ZOOMIN)
                {
                    // Try two levels first, then one, staying within the max zoom level
                    for (int x = 2; x > 0; x--)
                    {
                        // Zoom in NOW!
                        if (currentZoomLevel + x <= maxZoomLevel)
                        {
                            mOwnerLayer.setZoomLevel(currentZoomLevel + x, true, true);
                            zoomed = true;
                            break;
                        }
                    }
                }
                else if (id == BUTTON_ZOOMOUT)
                {
                    // Try two levels first, then one, staying within the min zoom level
                    for (int x = 2; x > 0; x--)
                    {
                        if (currentZoomLevel - x >= minZoomLevel)
                        {
                            // Zoom out NOW!
                            mOwnerLayer.setZoomLevel(currentZoomLevel - x, true, true);
                            zoomed = true;
                            break;
                        }
                    }
                }
                // Don't update image if not zoomed
                if (zoomed)
                {
                    setButtonStates();
                    invalidate(this, getScreenRectangle());
                }
            }
            // Cleared whether or not a button was hit, so this gesture triggers nothing more.
            mDownEvent = null;
        }
        return processed;
    }
}
