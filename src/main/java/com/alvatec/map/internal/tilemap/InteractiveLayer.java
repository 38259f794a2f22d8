/*
 * Turns touch, scale, trackball, D-pad and shortcut-key events into panning, flinging, pinch-zoom
 * and zoom-level changes on the owning TileMapControl. Touch callbacks keep a copied MotionEvent
 * (mDownEvent), and the tap, press and move handlers check it. onTouchEvent pans by the distance
 * from the previous recorded move. Scale events run begin, continue and end: once the span change
 * exceeds the touch slop, the layer enters pinching and feeds PinchState. On end it snaps to a
 * whole zoom level through an animation whose listener clears the pinch state. Two fingers pressed
 * and lifted without scaling go to TwoFingersTapRecognizer, whose callback zooms out one level.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Point;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.internal.GestureHandler;
import com.alvatec.map.android.internal.GestureHandlerAbstractLayer;
import com.alvatec.map.android.internal.ScaleGesture;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.animation.IAnimationListener;
import com.alvatec.map.internal.event.DirectionEvent;
import com.alvatec.map.internal.event.KeyEvent;
import com.alvatec.map.internal.event.ScaleEvent;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.event.TrackballEvent;
import com.alvatec.map.internal.tilemap.gestures.recognizers.tap.TwoFingersTapRecognizer;

/**
 * Input-only layer: draw paints nothing, and visible changes are requested through invalidate or
 * by the owning TileMapControl.
 */
public class InteractiveLayer extends Layer {

    private static final String TAG = InteractiveLayer.class.getSimpleName();

    /**
     * Multiplier for trackball motion before it is passed to moveCenter; a trackball x of 0.2 with
     * the default 50 pans 10 pixels.
     */
    private int mTrackballFactor = 50;
    /**
     * Fling velocity in pixels per second below which, on both axes at once, a fling is ignored;
     * (300, -400) is ignored, (600, 0) flings.
     */
    private static final int FLICK_SENSITIVITY = 500;
    private GestureHandler mGestureHandler;

    /**
     * Copy obtained with MotionEvent.obtain, set in onDown and replaced on every accepted move.
     * While it is non-null, onShowPress, onLongPress, onSingleTapUp and ACTION_UP report the event
     * as handled.
     */
    private MotionEvent mDownEvent;

    private float mPinchDelta;
    private double mPinchRatio = 1.0;
    private Coordinates mCenterLocation = new Coordinates(360, 360);
    /**
     * Fraction of the screen moved per D-pad step; on a 720x1280 screen 0.05 gives 36 pixels
     * sideways and 64 pixels up or down.
     */
    private double mDpadPanFactor = 0.05;

    /**
     * Keeps startTracking to one call per key hold; cleared again by the directional UP event.
     */
    private boolean mLongPressActive = false;
    /**
     * Position of the last ACTION_DOWN, used only to decide whether the finger has moved more than
     * 5 pixels.
     */
    private float mDownX = 0;
    private float mDownY = 0;

    /**
     * True from onAnimationStart to onAnimationEnd of the snap animation; while set, pinch steps,
     * flings, double taps, two-finger taps and finishPinchHandling do nothing.
     */
    private boolean mPinchAnimate = false;
    /**
     * Touch slop in pixels from ViewConfiguration; the pinch span must change by more than this
     * before scaling starts.
     */
    private final int
            mPinchMagnitudeDeltaThreshold;
    private double
            mPinchStartMagnitude; // the initial distance between the two pinch points when the pinch is first handled

    private boolean
            mIsScaleDetected = false;   // true once the current multi-touch session has crossed the scale threshold

    /**
     * Cleared on ACTION_DOWN and set by onTwoFingersTap; while set, onDoubleTap does nothing.
     */
    private boolean mTwoFingersTapPerformed; // is last ACTION_DOWN was two fingers tap
    /**
     * Set on SCALE_BEGIN and cleared only on ACTION_DOWN, so moves of a remaining finger after a
     * pinch update mDownEvent without panning.
     */
    private boolean mIsMultiTouchEvent = false;

    // once we calculate new zoom added here for quick scroll we should clean selection
    // but we don't need to do it on each 'onScaleEvent' (which is called every onpinch)
    private boolean mPinchAllPinsUnselected = false;

    /**
     * Receives simulated pointer down and up calls for the first and second pointer and runs
     * onTwoFingersTap when it recognizes a tap.
     */
    private final TwoFingersTapRecognizer twoFingersTapRecognizer = new TwoFingersTapRecognizer(new Runnable() {
        @Override
        public void run() {
            onTwoFingersTap();
        }
    });

    /**
     * If the gesture handler lookup throws, the stack trace is printed and mGestureHandler stays
     * null; onDoubleTap and onDirectionalEvent call it. The context's internal object must be an
     * NBIContextImpl for the cast below.
     */
    protected InteractiveLayer(NBIContext context, String name, Layer owner, LayerConfig config) {
        super(context, name, owner, config);

        try {
            mGestureHandler = GestureHandlerAbstractLayer.getGestureHandler();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Context appContext = ((NBIContextImpl) getContext().getInternalObject()).getAppContext();
        mPinchMagnitudeDeltaThreshold = android.view.ViewConfiguration.get(appContext).getScaledTouchSlop();
    }

    /**
     * Drops the reference only; it does not recycle the held MotionEvent.
     */
    private void resetGestureState() {
        mDownEvent = null;
    }

    public float getPinchDelta() {
        return mPinchDelta;
    }

    /**
     * Builds a rectangle the size of the screen scaled by mPinchRatio, centred on the off-screen
     * centre; a 480x800 screen, ratio 1.0 and centre (600, 700) give left 360, top 300, 480x800.
     */
    public Rectangle getPinchOffscreenRect() {
        Rectangle rect = new Rectangle();
        Rectangle screenRect = getScreenRectangle();
        int width = (int) (screenRect.getWidth() * mPinchRatio);
        int height = (int) (screenRect.getHeight() * mPinchRatio);
        int centerX = getOffScreenController().getOffScreenCenterX();
        int centerY = getOffScreenController().getOffScreenCenterY();
        rect.setLeft(centerX - width / 2);
        rect.setTop(centerY - height / 2);
        rect.setWidth(width);
        rect.setHeight(height);

        return rect;
    }

    public double getPinchRatio() {
        return mPinchRatio;
    }

    @Override
    public void draw(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        return result;
    }

    @Override
    public boolean onPinch(MotionEvent e) {
        return false;
    }

    /**
     * Reports the press as handled only while a down event is held.
     */
    @Override
    public boolean onShowPress(MotionEvent ev) {
        boolean result = false;

        if (mDownEvent != null) {
            result = true;
        }

        return result;
    }

    /**
     * Ignored while pinching or during the snap animation. A running animation is completed first
     * so the fling starts from its end position; velocities are negated before going to the owner.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!isPinching() && !mPinchAnimate) {
            completeAnimationNow();

            // One axis at or above the threshold is enough to fling.
            if ( (Math.abs(velocityX) < FLICK_SENSITIVITY) && (Math.abs(velocityY) < FLICK_SENSITIVITY) ) {
                return false;
            }

            // The owner must be a TileMapControl for this cast.
            TileMapControl tmc = (TileMapControl)getOwner();
            tmc.fling(-velocityX, -velocityY);
            resetGestureState();

            return true;
        }
        return false;
    }

    /**
     * Claims only move actions of a double-touch; all others return false.
     */
    @Override
    public boolean onDoubleTouchEvent(TouchEvent touchEvent) {
        boolean result = false;
        MotionEvent motionEvent = touchEvent.getMotionEvent();
        final int action = motionEvent.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Always returns true, so scale events are never passed on.
     */
    @Override
    public boolean onScaleEvent(ScaleEvent scaleEvent) {
        ScaleGesture scaleGesture = scaleEvent.getScaleGesture();
        int scaleType = scaleEvent.getScaleType();
        switch (scaleType)
        {
            // Records the starting span that later steps are compared with, and resets the
            // threshold flag for the new session.
            case ScaleEvent.SCALE_BEGIN:
                mIsMultiTouchEvent = true;
                mIsScaleDetected = false;
                mPinchStartMagnitude = getMagnitude(scaleGesture);
                break;
            case ScaleEvent.SCALE_END:
            case ScaleEvent.SCALE_CONTINUE:
                AnimationController controller = getAnimationController();

                // Once the threshold has been crossed, the rest of the
                // multi-touch session is treated as scaling even if the
                // pinch magnitude returns below the threshold.
                mIsScaleDetected |= isScaleThreshold(scaleGesture);

                // A pinch cannot start while any animation runs, such as a fling or the snap of a
                // previous pinch.
                if (!isPinching()
                        && !controller.isAnimating()
                        && mIsScaleDetected) {
                    // 1st time handling a pinch action (down->move)
                    setPanning(false);
                    setPinching(true);

                    PinchState pinchState = getPinchState();
                    // Anchors the gesture so later PinchState.move calls compute scale relative to
                    // this starting point.
                    pinchState.anchor(scaleGesture);
                }

                if (isPinching()) {
                    scaleMove(scaleGesture);

                    // The last step is applied by scaleMove before snapping, so the snap starts
                    // from the final finger scale.
                    if (scaleType == ScaleEvent.SCALE_END) {
                        finishPinchHandling();
                    }
                }
                else {
                    if (scaleType == ScaleEvent.SCALE_END
                            && !mIsScaleDetected) {
                        // Detected when fingers are down and up
                        // without scaling.  This is the condition for a
                        // TwoFingersTap, so simulate press, release.
                        twoFingersTapRecognizer.pointerDown(TwoFingersTapRecognizer.POINTER_SECOND);
                        twoFingersTapRecognizer.pointerUp(TwoFingersTapRecognizer.POINTER_SECOND);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * With a start span of 200 and a slop of 16, a span of 217 crosses the threshold and 210 does
     * not; a zero span never counts.
     */
    private boolean isScaleThreshold(final ScaleGesture scaleGesture) {
        double magnitude = getMagnitude(scaleGesture);
        return (magnitude != 0 && mPinchStartMagnitude != 0)
                && Math.abs(magnitude - mPinchStartMagnitude) > mPinchMagnitudeDeltaThreshold;
    }

    /*
     * Return the magnitude in a ScaleGesture
     */
    private double getMagnitude(final ScaleGesture scaleGesture) {
        return scaleGesture.getCurrentSpan();
    }


    /**
     * Applies a pinch step to the pinch state and unselects all pins once the
     * pinch scale amounts to a zoom level change.
     */
    private boolean scaleMove(final ScaleGesture scaleGesture) {
        // Steps with a zero span or an unchanged span are skipped, so repeated events with the
        // same span do not invalidate.
        if (
            //Don't handle the scale changed by scaling the temporary map.
                !mPinchAnimate
                        && scaleGesture.getCurrentSpan() != 0
                        && scaleGesture.getCurrentSpan() != scaleGesture.getPreviousSpan()) {
            PinchState pinchState = getPinchState();
            if (pinchState.move(scaleGesture)) {
                // Unselects pins once per pinch, when the scale first maps to a non-zero zoom
                // offset; finishPinchHandling clears the flag.
                if (!mPinchAllPinsUnselected && TileMapControl.ScaleConverter.calculateZoomOffset(pinchState.getScale()) != 0) {
                    ((TileMapControl) getOwner()).unselectAllPins();
                    mPinchAllPinsUnselected = true;
                }

                invalidate(this, null);
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Pans the map for single-finger drags, starts and ends panning, and feeds the first pointer
     * to the two-finger tap recognizer.
     */
    @Override
    public boolean onTouchEvent(TouchEvent touchEvent) {
        boolean result = false;
        MotionEvent motionEvent = touchEvent.getMotionEvent();

        final int action = motionEvent.getAction();
        // Masking removes the pointer index, so secondary pointer down and up actions fall to the
        // default branch and are ignored.
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            // Touching the map stops a running fling by resetting the controller.
            case MotionEvent.ACTION_DOWN: {
                mTwoFingersTapPerformed = false;
                mIsMultiTouchEvent = false;
                twoFingersTapRecognizer.pointerDown(TwoFingersTapRecognizer.POINTER_FIRST);

                if (!isPinching()) {
                    setPanning(true);
                    mDownX = motionEvent.getX();
                    mDownY = motionEvent.getY();
                    AnimationController controller = getAnimationController();
                    if (controller.isFlingAnimate()) {
                        controller.reset(true);
                    }
                }
                break;
            }
            // Finishes a pinch still in progress when the last finger lifts, then drops the held
            // event and redraws.
            case MotionEvent.ACTION_UP: {
                twoFingersTapRecognizer.pointerUp(TwoFingersTapRecognizer.POINTER_FIRST);
                setPanning(false);

                if (isPinching()) {
                    finishPinchHandling();
                }
                if (mDownEvent != null) {
                    result = true;
                }
                resetGestureState();
                invalidate(this, null);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                AnimationController controller = getAnimationController();
                // Pans only when not pinching and the move is either not two-pointer or an
                // animation is running.
                if (!isPinching() && (motionEvent.getPointerCount() != 2 || controller.isAnimating()))
                {
                    if (!mIsMultiTouchEvent) {
                        if (mDownEvent != null) {
                            // Movement of more than 5 pixels from the down position completes any
                            // running animation at once.
                            float xDelta = mDownX - motionEvent.getX();
                            float yDelta = mDownY - motionEvent.getY();
                            if (Math.abs(xDelta) > 5 || Math.abs(yDelta) > 5) {
                                completeAnimationNow();
                            }

                            // The delta is taken from the previous recorded event, so each move
                            // pans incrementally; a previous x of 100 and a current x of 90 pan by
                            // 10. The int cast drops fractions.
                            xDelta = mDownEvent.getX() - motionEvent.getX();
                            yDelta = mDownEvent.getY() - motionEvent.getY();

                            moveCenter((int) xDelta, (int) yDelta, false, true);
                        }
                    }
                    // The previous copy is recycled before being replaced by a fresh obtain.
                    if (mDownEvent != null) {
                        mDownEvent.recycle();
                    }
                    mDownEvent = MotionEvent.obtain(motionEvent);
                    result = true;
                }
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Scales trackball motion by mTrackballFactor and always reports it handled.
     */
    @Override
    public boolean onTrackballEvent(TrackballEvent trackballEvent) {
        MotionEvent motionEvent = trackballEvent.getMotionEvent();
        float xDelta = motionEvent.getX() * mTrackballFactor;
        float yDelta = motionEvent.getY() * mTrackballFactor;

        moveCenter((int) xDelta, (int) yDelta, false, true);

        return true;
    }

    /**
     * Keys are matched on their unicode character; unknown characters return false.
     */
    @Override
    public boolean onShortcutEvent(KeyEvent keyEvent) {
        android.view.KeyEvent event = keyEvent.getKeyEvent();
        int unicode = event.getUnicodeChar();

        TileMapControl tmc = (TileMapControl)getOwner();

        switch (unicode) {
            // Needs a selected pin, otherwise returns false. When getNextPin returns -1 the
            // selection is left unchanged but the key still counts as handled.
            case TileMapControl.SHORTCUT_KEY_NEXTPIN:
                // select next pin
                int pinID = tmc.getSelectedPinID();
                Pin pin = tmc.getPin(pinID);
                if (pin == null) {
                    return false;
                }

                pinID = tmc.getNextPin(pin.getPOILayer(), pinID);

                if (pinID != -1) {
                    tmc.selectPin(pinID, true);
                }

                return true;

            case TileMapControl.SHORTCUT_KEY_PREVPIN:
                // select previous pin
                pinID = tmc.getSelectedPinID();
                pin = tmc.getPin(pinID);
                if (pin == null) {
                    return false;
                }
                pinID = tmc.getPrevPin(pin.getPOILayer(), pinID);

                if (pinID != -1) {
                    tmc.selectPin(pinID, true);
                }

                return true;
            // Zoom is clamped at the maximum; at the limit the key is consumed without change.
            case TileMapControl.SHORTCUT_KEY_ZOOMIN:
                // zoom in
                int zoomLevel = getZoomLevel();
                int maxZoomLevel = getMaxZoomLevel();

                if (zoomLevel < maxZoomLevel) {
                    zoomLevel++;
                    setZoomLevel(zoomLevel, true, true);
                    invalidate(this, getScreenRectangle());
                }

                return true;
            // Zoom is clamped at the minimum; at the limit the key is consumed without change.
            case TileMapControl.SHORTCUT_KEY_ZOOMOUT:
                // zoom out
                zoomLevel = getZoomLevel();
                int minZoomLevel = getMinZoomLevel();

                if (zoomLevel > minZoomLevel) {
                    zoomLevel--;
                    setZoomLevel(zoomLevel, true, true);
                    invalidate(this, getScreenRectangle());
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps a copy because the framework may reuse the passed event.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
        mDownEvent = MotionEvent.obtain(ev);
        return true;
    }

    /**
     * A single tap consumes the held down event.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        boolean result = false;

        if (mDownEvent != null) {
            resetGestureState();
            result = true;
        }
        return result;
    }

    /**
     * Zooms out one level, stopping at the minimum; ignored during a pinch or snap animation. The
     * flag it sets keeps onDoubleTap idle until the next ACTION_DOWN.
     */
    private void onTwoFingersTap() {
        if (!isPinching() && !mPinchAnimate) {
            mTwoFingersTapPerformed = true;
            int zoomLevel = getZoomLevel();
            if (zoomLevel > getMinZoomLevel()) {
                --zoomLevel;

                setZoomLevel(zoomLevel, true, true);
            }
        }
    }

    /**
     * With one pointer it zooms in one level around the tapped pixel and returns at once. With
     * more pointers it zooms out one level with setZoomLevel. At the zoom limit nothing changes,
     * but true is still returned.
     */
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (!isPinching() && !mPinchAnimate && !mTwoFingersTapPerformed) {

            MapTransform mapTransform = getMapTransform();
            boolean changePos = false;
            int pointerCount = mGestureHandler.getPointerCount(ev);
            boolean changeZoom = false;

            int zoomLevel = getZoomLevel();
            int posX = (int) ev.getX();
            int posY = (int) ev.getY();

            if (pointerCount > 1) {
                // zoom out
                if (zoomLevel > getMinZoomLevel()) {
                    zoomLevel--;
                    changeZoom = true;
                    changePos = false;
                }
            } else {
                // zoom in
                if (zoomLevel < getMaxZoomLevel()) {
                    zoomLevel++;
                    changeZoom = false;
                    changePos = true;

                    int sCenterX = (int) ev.getX();
                    int sCenterY = (int) ev.getY();

                    setZoomLevel(zoomLevel, true, true, sCenterX, sCenterY);

                    return true;
                }
            }

            if (changeZoom) {
                double[] latlon = new double[2];

                int cx = 0;
                int cy = 0;

                // The reference point comes from the tap position for one pointer, otherwise from
                // the held event, otherwise from the off-screen centre.
                if (pointerCount == 1) {
                    cx = posX;
                    cy = posY;
                } else if (mDownEvent != null) {  //last key
                    cx = (int) mDownEvent.getX();
                    cy = (int) mDownEvent.getY();
                } else               // default value: off screen center
                {
                    cx = getOffScreenController().getOffScreenCenterX();
                    cy = getOffScreenController().getOffScreenCenterY();
                }

                mapTransform.screenPixelToLatLon(cx, cy, latlon);

                if (changePos) {
                    setCenterAndZoom(latlon[0], latlon[1], zoomLevel, true, true);
                } else {
                    setZoomLevel(zoomLevel, true, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A long press is handled only while a down event is held.
     */
    @Override
    public boolean onLongPress(MotionEvent ev) {
        boolean result = false;
        if (mDownEvent != null) {
            result = true;
        }
        return result;
    }

    /**
     * Copies the values into the stored coordinates instead of keeping the caller's object.
     */
    public void updateLocation(Coordinates coord) {
        mCenterLocation.setLatitude(coord.getLatitude());
        mCenterLocation.setLongitude(coord.getLongitude());
    }

    /**
     * Converts the current centre to screen pixels, shifts it by a fraction of the screen for the
     * pressed direction, converts it back and recentres. Other key codes recentre on the unshifted
     * point.
     */
    @Override
    public boolean onDirectionalEvent(DirectionEvent directionEvent) {
        android.view.KeyEvent keyEvent = directionEvent.getKeyEvent();
        int keyCode = keyEvent.getKeyCode();
        int eventType = directionEvent.getEventType();

        MapTransform mapTransform = getMapTransform();
        Coordinates coordinates = getCenter();
        int[] screenXY = new int[2];
        mapTransform.latLonToScreenPixel(coordinates.getLatitude(), coordinates.getLongitude(), screenXY);

        Point point = new Point(screenXY[0], screenXY[1]);
        double[] latlon = new double[2];

        if ((eventType == DirectionEvent.DIRECTIONAL_TYPE_DOWN) ||
                (eventType == DirectionEvent.DIRECTIONAL_TYPE_LONG_PRESS)) {
            Rectangle rectangle = getScreenRectangle();
            double panPercentage = mDpadPanFactor;
            // The horizontal step comes from the width and the vertical step from the height.
            int panV = (int) (panPercentage * rectangle.getWidth());
            int panH = (int) (rectangle.getHeight() * panPercentage);

            switch (keyCode) {
                case android.view.KeyEvent.KEYCODE_DPAD_UP:
                    point.setY(point.getY() - panH);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                    point.setY(point.getY() + panH);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                    point.setX(point.getX() - panV);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                    point.setX(point.getX() + panV);
                    break;
            }

            mapTransform.screenPixelToLatLon(point.getX(), point.getY(), latlon);
            setCenter(latlon[0], latlon[1], false, true);
            invalidate(this, getScreenRectangle());

            // Tracking starts on the first down or long-press event of a hold, not on each repeat.
            if (!mLongPressActive) {
                mLongPressActive = true;
                mGestureHandler.startTracking(keyEvent);
            }
        } else if (eventType == DirectionEvent.DIRECTIONAL_TYPE_UP) {
            mLongPressActive = false;
        }

        return true;
    }


    public void setTrackballFactor(int mTrackballFactor) {
        this.mTrackballFactor = mTrackballFactor;
    }

    public int getTrackballFactor() {
        return mTrackballFactor;
    }

    /**
     * Tolerates a missing controller and does nothing when no animation runs.
     */
    private void completeAnimationNow() {

        AnimationController controller = getAnimationController();
        if (controller != null && controller.isAnimating()) {
            controller.completeAnimationNow();
        }
    }

    /**
     * Finish handling the pinch gesture: snaps to a zoom level by animating
     * the remaining scale, or drops the pinch if no zoom level change results.
     */
    @Override
    public void finishPinchHandling() {
        if (!mPinchAnimate) {
            PinchState pinchState = getPinchState();
            final float pinchScale = pinchState.getScale();

            // A zero offset means the pinch did not amount to a whole zoom level.
            int zoomOffset = TileMapControl.ScaleConverter.calculateZoomOffset(pinchScale);

            // Snap to a zoom level if zoomOffset is non-zero.
            if (zoomOffset == 0) {
                // The pinch ends immediately without animation, and the pinch state is reset.
                setPinching(false);
                pinchState.init();
            } else {
                // Extra scale the animation must add so the final scale equals the scale of the
                // whole zoom offset.
                float remainsScale = TileMapControl.ScaleConverter.calculateScale(zoomOffset) - pinchScale;

                AnimationController controller = getAnimationController();
                controller.pinchAnimate(remainsScale, new FinishPinchAnimationListenerImpl(pinchScale));
            }

            // Lets the next pinch unselect pins again.
            mPinchAllPinsUnselected = false;
        }
    }

    /**
     * Drives the snap animation: each step sets the pinch scale to the original scale plus the
     * value reported by the animation, and the end clears all pinch state.
     */
    private class FinishPinchAnimationListenerImpl implements IAnimationListener {

        private float mOriginalScale;

        public FinishPinchAnimationListenerImpl(float originalScale) {
            mOriginalScale = originalScale;
        }

        @Override
        public void onUpdateAnimationStep(
                final Animation mConcreteAnimation,
                final double mAnimationCompletePercent) {

            PinchState mPinchState = getPinchState();
            mPinchState.move((float) (mOriginalScale + mAnimationCompletePercent));
            invalidate(InteractiveLayer.this, null);
        }

        @Override
        public void onAnimationEnd(final Animation concreteAnimation) {
            // Runs only if pinching is still active. It calls the base finishPinchHandling
            // directly, bypassing the override above, and then resets PinchState.
            if (isPinching()) {
                setPinching(false);
                getAnimationController().reset(true);
                InteractiveLayer.super.finishPinchHandling();

                PinchState pinchState = getPinchState();
                pinchState.init();
            }
            // Cleared whether or not pinching was still active, so input handling resumes.
            mPinchAnimate = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Blocks finger scale steps and new gestures until the animation ends.
            mPinchAnimate = true;
        }
    }
}
