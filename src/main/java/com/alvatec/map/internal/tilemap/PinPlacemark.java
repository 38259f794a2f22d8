package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.geocode.ReverseGeocodeInformation;
import com.alvatec.map.geocode.ReverseGeocodeListener;
import com.alvatec.map.geocode.ReverseGeocodeRequest;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.resource.StringID;

/**
 * Placemark whose position, halo and image come from its Pin. Drawing, sizing and geocoding read
 * mPin without a null check, so mPin must be non-null there. Only the position, halo, error radius
 * and setPinImage accessors tolerate a null pin.
 */
public class PinPlacemark extends Placemark {
    public Pin mPin; // Pin associated with Placemark.
    final static private float mTextSizeNormal = 18.0f;
    final static private float mTextSizeSmall = 12.0f;
    final static private int mTextLineSpacing = 7;
    private float textSizeNormal, textSizeSmall;
    private int textLineSpacing;
    private float density;
    private boolean customBubble = false;
    private int customX, customY;

    /**
     * Request created when the pin is ReverseGeocoded.
     */
    private ReverseGeocodeRequest mReverseGeocodeRequest =
            null;

    /**
     * One Paint is shared by every placemark. Each getPaint call resets it, which wipes whatever
     * an earlier caller had set.
     */
    private static Paint mPaint =
            null;


    /**
     * Get an instance of the paint object.
     *
     * @return an instance of the paint object.
     */
    protected static Paint getPaint() {

        if (mPaint == null) {
            mPaint = new Paint();
        }

        // Always reset the Paint every time we reuse it. This takes away all
        // the previous settings and allows us to acquire only what we need.
        if (mPaint != null) {
            // Callers must set every attribute they need after calling getPaint.
            mPaint.reset();
        }

        return mPaint;
    }


    /**
     * Constructor. Associates the placemark with the given pin.
     */
    public PinPlacemark(Pin pin) {
        super(PIN);
        mPin = pin;
    }

    @Override
    protected Pin.HaloAttributes getHaloAttributes() {
        // A halo on the pin takes precedence over the placemark default.
        if (mPin != null) {
            Pin.HaloAttributes haloAttributes = mPin.getHaloAttributes();
            if (haloAttributes != null) {
                return haloAttributes;
            }
        }
        return super.getHaloAttributes();
    }

    public double getErrorRadius() {
        if (mPin != null) {
            return mPin.getErrorRadius();
        }

        return 0.0d;
    }

    @Override
    public double getLatitude() {
        if (mPin != null) {
            if (mPin.getPlace() != null) {
                if (mPin.getPlace().getLocation() != null) {
                    return mPin.getPlace().getLocation().getLatitude();
                }
            }
        }
        // Returned when the pin, place or location is missing. The value lies outside the valid
        // -90..90 latitude range.
        return -999;
    }

    @Override
    public double getLongitude() {
        if (mPin != null) {
            if (mPin.getPlace() != null) {
                if (mPin.getPlace().getLocation() != null) {
                    return mPin.getPlace().getLocation().getLongitude();
                }
            }
        }
        return -999;
    }

    @Override
    public void setLatitude(double latitude) {
        // Silently does nothing if the pin, place or location is missing.
        if (mPin != null) {
            if (mPin.getPlace() != null) {
                if (mPin.getPlace().getLocation() != null) {
                    mPin.getPlace().getLocation().setLatitude(latitude);
                }
            }
        }
    }


    @Override
    public void setLongitude(double longitude) {
        if (mPin != null) {
            if (mPin.getPlace() != null) {
                if (mPin.getPlace().getLocation() != null) {
                    mPin.getPlace().getLocation().setLongitude(longitude);
                }
            }
        }
    }

    /**
     * Sets the PinImage to be used to draw the placemark on the Pin
     * associated with the Placemark.
     *
     * @param pinImage The PinImage to be used to draw the symbol on the screen.
     * @return false if there is no associated Pin, otherwise the Pin's result.
     */
    public boolean setPinImage(PinImage pinImage) {
        if (mPin != null) {
            return mPin.setPinImage(pinImage);
        }

        return false;
    }

    public Pin getPin() {
        return mPin;
    }


    /**
     * Determines whether placemark(or its bubble) is in visible area of screen.
     *
     * @param layer base layer
     * @return True on visible otherwise False.
     */
    private boolean isPlacemarkInScreenBounds(Layer layer) {
        boolean result = false;
        Rectangle r = layer.getScreenRectangle();
        // Pin image rectangle at the unanimated position. This call also overwrites mScreenXY.
        Rectangle rBitmap = getBitmapDimensions(layer);

        if (rBitmap.intersects(r)) {
            result = true;
        } else if (isSelected()) {
            getBubbleScreenDimensions(layer, rBitmap);
            if (rBitmap.intersects(r)) {
                result = true;
            }
        }

        return (result);
    }


    @Override
    public void draw(Canvas canvas, Rectangle limit, Layer baseLayer, boolean drawSelect) {
        draw(canvas, limit, baseLayer, 0, 0, drawSelect);
    }

    public void draw(Canvas canvas, Rectangle limit, Layer baseLayer, int xOffset, int yOffset,
            boolean drawSelect) {

        // Must run before the visibility check below, which overwrites mScreenXY with the
        // unanimated position. pinX/pinY keep the animated one.
        getPinlocation(baseLayer, mScreenXY);
        PinImage img = mPin.getPinImage();

        int pinX = 0, pinY = 0;

        if (img != null) {
            // Shift by the image tip so that the tip sits on the map point. Example: point
            // (200,300) with tip (10,40) gives top-left (190,260).
            pinX = mScreenXY[0] - img.getTipX();
            pinY = mScreenXY[1] - img.getTipY();
            pinX += xOffset;
            pinY += yOffset;

            // Draw only if required to improve performance.
            if (isPlacemarkInScreenBounds(baseLayer)) {
                Bitmap image = img.getImage();
                if (image != null) {
                    canvas.drawBitmap(image, pinX, pinY, null);

                    if (isSelected()) {
                        // Drawn after the pin so the bubble lies on top. It is only drawn when the
                        // pin bitmap exists.
                        drawBubble(canvas, baseLayer);
                    }
                }
            }
        }
    }


    /**
     * Converts dp sizes to pixels. At density 2.0 this gives normal 36px, small 24px and spacing
     * 14px.
     */
    private void calculateFontSizes(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        textSizeNormal = mTextSizeNormal * density;
        textSizeSmall = mTextSizeSmall * density;
        textLineSpacing = (int) (mTextLineSpacing * density);
    }

    /**
     * Content size of the bubble. Width is the wider of the two lines. Height is both line heights
     * plus two spacings, but never less than the left cap image height. An empty line is measured
     * as "...".
     */
    private void calculateBubbleDimensions(Context context, Layer layer, String l1, String l2,
            int[] dimensions) {
        int bubbleWidth = 0, bubbleHeight = 0, w1 = 0, w2;

        Rect rectText = new Rect();
        w1 = w2 = 0;

        if (l1.length() == 0) {
            l1 = "...";
        }

        if (l2.length() == 0) {
            l2 = "...";
        }

        calculateFontSizes(context);

        // A TextView is created on each call only to borrow its TextPaint.
        TextView v = new TextView(context);
        TextPaint p = v.getPaint();

        // Get bounds of text.
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(textSizeNormal);
        p.setAntiAlias(true);
        p.getTextBounds(l1, 0, l1.length(), rectText);
        w1 = rectText.width();
        bubbleHeight += rectText.height();
        bubbleHeight += textLineSpacing;

        p.setTextSize(textSizeSmall);
        p.setTypeface(Typeface.DEFAULT);
        p.getTextBounds(l2, 0, l2.length(), rectText);
        w2 = rectText.width();
        bubbleHeight += rectText.height();
        bubbleHeight += textLineSpacing;

        bubbleWidth += Math.max(w1, w2);

        // Left bubble image
        PinImage bLeft = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_LEFT);
        bubbleHeight = Math.max(bLeft.getImage().getHeight(), bubbleHeight);

        dimensions[0] = bubbleWidth;
        dimensions[1] = bubbleHeight;
    }

    /**
     * Launching reverse geocode request to set the pin data
     */

    public void setPinReverseGeocode(final Layer layer) {
        // Shows a placeholder title until a callback replaces it. Timeout and error both fall back
        // to clearPinData.
        clearPinData(layer);

        mPin.setTitle(layer.getResource().getString(StringID.PIN_GETTING_ADDRESS));
        startPinReverseGeocodeRequest(layer.getContext(), new ReverseGeocodeListener() {

            public void onReverseGeocode(ReverseGeocodeInformation reverseGeoCodeInformation,
                    ReverseGeocodeRequest request) {

                MapLocation mapLocation = reverseGeoCodeInformation.getMapLocation();
                String address = mapLocation.getAreaName();

                Place place = new Place(address, mapLocation);
                // Title is blanked first, so the check below only sees a title supplied by
                // setPlace.
                mPin.setTitle("");
                mPin.setPlace(place);
                if (mPin.getTitle().length() == 0) {
                    mPin.setTitle(layer.getResource().getString(StringID.PIN_DRAG_TO_MOVE));
                }
                mPin.setValidPlaceInfo(true);
                // Redraw so the new title shows.
                layer.invalidate(layer, null);
            }

            public void onRequestTimeOut(NBIRequest request) {
                clearPinData(layer);
                layer.invalidate(layer, null);
            }

            public void onRequestStart(NBIRequest request) {

            }

            public void onRequestProgress(int percentage, NBIRequest request) {

            }

            public void onRequestError(NBIException exception, NBIRequest request) {
                clearPinData(layer);
                layer.invalidate(layer, null);
            }

            public void onRequestComplete(NBIRequest request) {

            }

            public void onRequestCancelled(NBIRequest request) {

            }
        });
    }

    public int getPinHeight() {
        // Requires the pin to have an image with a bitmap.
        Bitmap bmap = mPin.getPinImage().getImage();
        return bmap.getHeight();
    }

    /**
     * Returns rectangle starting from coordinates of upper left of placemark.
     * Rectangle's height and width are image's height and width of placemark.
     *
     * @param layer base layer
     * @return rectangle occupied by placemark's image.
     */

    public Rectangle getBitmapDimensions(Layer layer) {
        // Stays empty when the pin has no image.
        Rectangle r = new Rectangle();

        // Unanimated position, and it overwrites mScreenXY.
        latLonToScreenPixel(getLatitude(), getLongitude(), layer, mScreenXY);

        PinImage img = mPin.getPinImage();
        if (img != null) {
            int left = mScreenXY[0] - img.getTipX();
            int top = mScreenXY[1] - img.getTipY();
            r.setLeft(left);
            r.setTop(top);

            Bitmap bmp = img.getImage();
            if (bmp != null) {
                r.setWidth(bmp.getWidth());
                r.setHeight(bmp.getHeight());
            } else {
                // A 1x1 size keeps an image without a bitmap testable for intersection.
                r.setWidth(1);
                r.setHeight(1);
            }
        }

        return r;
    }

    /**
     * Returns bounding rectangle of Placemark on screen(such as Pin's symbol
     * and callout). This is done first by calculating callout's bounding
     * rectangle and later on adjusting that rectangle so that the image can be
     * inside it.
     *
     * @return Rectangle occupied by placemark.
     */
    public Rectangle getTotalScreenDimensions(Layer layer) {
        // Bubble rectangle merged with the pin image rectangle. The merge only happens when the
        // image top-left is on screen; otherwise the bubble alone is returned. Example: bubble
        // (100,50,w120,h40) plus image (150,90,w20,h30) gives left 100, top 50, right 220, bottom
        // 120, i.e. w120 h70.
        Rectangle r = new Rectangle();

        getBubbleScreenDimensions(layer, r);

        MapTransform map = layer.getMapTransform();

        latLonToScreenPixel(getLatitude(), getLongitude(), layer, mScreenXY);

        PinImage img = mPin.getPinImage();
        if (img != null) {
            int left = mScreenXY[0] - img.getTipX();
            int top = mScreenXY[1] - img.getTipY();

            if (map.isPointInScreenBounds(left, top)) {
                Bitmap bmp = img.getImage();

                if (bmp != null) {
                    // Merge and calculate bounding rectangle.
                    android.graphics.Rect rect = new android.graphics.Rect();
                    int right = left + bmp.getWidth();
                    int bottom = top + bmp.getHeight();

                    int mRight = r.getLeft() + r.getWidth();
                    int mBottom = r.getTop() + r.getHeight();

                    rect.left = Math.min(r.getLeft(), left);
                    rect.top = Math.min(r.getTop(), top);
                    rect.right = Math.max(right, mRight);
                    rect.bottom = Math.max(bottom, mBottom);

                    r.setLeft(rect.left);
                    r.setTop(rect.top);
                    r.setWidth(rect.width());
                    r.setHeight(rect.height());
                }
            }
        }

        return r;
    }

    /**
     * Calculates the bubble rectangle on screen. If the client supplies a
     * custom bubble rectangle, that one is used.
     *
     * @return true if the bubble is drawn by the client, otherwise false
     */
    public boolean getBubbleScreenDimensions(Layer l, Rectangle r) {
        Rectangle resultRect;

        getPinlocation(l, mScreenXY);

        PinImage pImg = mPin.getPinImage();
        int tipYCoord = pImg.getTipY();

        // Reset on every call. drawBubble reads customBubble, customX and customY right after
        // calling this.
        customBubble = false;
        // The client is given the pin x and the y of the image top.
        resultRect = l.getOwner().getMapEventListener().onPinBubbleGetRectangle(this.getID(),
                mScreenXY[0], mScreenXY[1] - tipYCoord);

        if (resultRect != null) {
            r.set(resultRect);
            customX = mScreenXY[0];
            customY = mScreenXY[1] - tipYCoord;
            customBubble = true;
            return true;
        }

        NBIContextImpl nbiContextImpl = (NBIContextImpl) l.getContext().getInternalObject();
        Context context = nbiContextImpl.getAppContext();

        Rectangle canvas = l.getScreenRectangle();

        // Bubble images: left, right, pointer and strip.
        PinImage bLeft = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_LEFT);
        PinImage bRight = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_RIGHT);
        PinImage bPoint = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_POINT);
        PinImage bStrip = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_STRIP);

        int bubbleWidth = 0;
        int bubbleHeight = 0;
        int left = 0;
        int right = 0;
        int splitterLeft = 0;
        int splitterRight = 0;
        int width = 0;

        // Final width can not exceed screen width.
        width = canvas.getWidth();
        // Text may be at most the screen width minus the left and right cap widths.
        width -= (bRight.getImage().getWidth() + bLeft.getImage().getWidth());

        calculateFontSizes(context);

        String l1 = new String("123");
        String l2 = new String("456");

        if (mPin.getTitle() != null) {
            l1 = mPin.getTitle();
        }

        if (mPin.getSubTitle().length() > 0) {
            l2 = mPin.getSubTitle();
        }

        l1 = concatStringToFit(l.getOffScreenController().getCanvas(), l1, width, textSizeNormal,
                true);
        l2 = concatStringToFit(l.getOffScreenController().getCanvas(), l2, width, textSizeSmall,
                false);
        int[] dimensions = new int[2];
        calculateBubbleDimensions(context, l, l1, l2, dimensions);
        // Calculate callout dimensions
        if (dimensions[0] < bPoint.getImage().getWidth()) {
            dimensions[0] = bPoint.getImage().getWidth();
        }

        bubbleWidth = dimensions[0];

        // Bubble top sits above the pin image and pointer. Example: y 300, pointer height 20, tipY
        // 40 gives top 240.
        bubbleHeight = mScreenXY[1] - bPoint.getImage().getHeight();
        bubbleHeight -= tipYCoord;

        // Calculate position of callout.
        left = mScreenXY[0] - (bubbleWidth / 2);
        right = left + bubbleWidth + bRight.getImage().getWidth();
        splitterLeft = mScreenXY[0] - (bPoint.getImage().getWidth() / 2);
        int splitterSize = bStrip.getImage().getWidth();
        // Steps left from the pointer in whole strip widths until at or past the left edge, so the
        // tiling in drawBubble lines up. Example: pointer left 190, edge 150, strip 15 stops at
        // 145; minus a 10px cap gives 135. Strip width must be positive or these loops never end.
        for (splitterRight = splitterLeft; splitterRight > left;
             splitterRight -= splitterSize) {
            ;
        }
        splitterRight -= bLeft.getImage().getWidth();
        r.setLeft(splitterRight);

        splitterLeft += bPoint.getImage().getWidth();
        // Same on the right side, starting from the pointer's right edge. The target right already
        // includes the right cap.
        for (splitterRight = splitterLeft; splitterRight < right;
             splitterRight += splitterSize) {
            ;
        }
        r.setWidth(splitterRight - r.getLeft());
        r.setTop(bubbleHeight);
        r.setHeight(dimensions[1]);
        // The minimum distance from the pin x to a bubble edge that keeps the pointer inside the
        // bubble.
        int borderThreshold = bLeft.getImage().getWidth() + (bPoint.getImage().getWidth() / 2);
        // Check for any bubble area overflow on screen's left and right edges.
        if (r.getLeft() < 0) {
            // Check for onscreen position of geocode point.
            if (mScreenXY[0] - borderThreshold <= 0) {
                // When the pin itself is near the edge, the bubble is allowed off screen so the
                // pointer stays over the pin. Otherwise it is clamped to the edge.
                r.setLeft(mScreenXY[0] - borderThreshold);
            } else {
                r.setLeft(0);
            }
        } else if ((r.getLeft() + r.getWidth()) > canvas.getWidth()) {
            if (mScreenXY[0] + borderThreshold >= canvas.getWidth()) {
                // Mirror of the left-edge rule.
                r.setLeft(mScreenXY[0] + borderThreshold - r.getWidth());
            } else {
                r.setLeft(canvas.getWidth() - r.getWidth());
            }
        }

        // false means the bubble is drawn here rather than by the client.
        return false;
    }

    /*
    **  This function truncates the string with an ellipsis so that it fits
    **  into the available width.
     */
    private String concatStringToFit(Canvas canvas, String pMsg,
            int pWidth, float pTextSize, boolean pBold) {

        // Resets the shared Paint that callers such as drawBubble may be holding.
        Paint p = getPaint();
        String msg = pMsg;

        p.setColor(Color.BLACK);

        if (pBold) {
            p.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            p.setTypeface(Typeface.DEFAULT);
        }

        p.setTextSize(pTextSize);
        p.setAntiAlias(true);

        // Text that fits whole is returned unchanged. Otherwise room for three dots is reserved.
        // Example: width 100 with a 4px dot breaks at 88px.
        int count = p.breakText(pMsg, true, pWidth, null);
        if (count < pMsg.length()) {
            float[] widths = new float[1];
            p.getTextWidths(".", widths);
            int dotWidth = (int) (widths[0] * 3);

            // There is not enough space to draw text within frame.
            count = p.breakText(pMsg, true, pWidth - dotWidth, null);
            msg = pMsg.substring(0, count);
            msg += "...";
        }

        return (msg);
    }


    /**
     * Draw bubble of placemark from its left, strip, pointer and right images
     * and the pin's title and subtitle. A custom bubble is drawn by the client.
     *
     * @param canvas     Canvas object on which placemark has to be drawn.
     * @param baseLayer  base layer of this placemark
     */
    private void drawBubble(Canvas canvas, Layer baseLayer) {

        PinImage bLeft = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_LEFT);
        PinImage bRight = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_RIGHT);
        PinImage bPoint = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_POINT);
        PinImage bStrip = PinLayerManager.getBubbleImage(PinLayerManager.BUBBLE_STRIP);

        Rectangle sRect = new Rectangle();
        getBubbleScreenDimensions(baseLayer, sRect);

        // Relies on the flags set by the getBubbleScreenDimensions call just above.
        if (customBubble) { //is client is drawing custom bubble?
            baseLayer.getOwner().getMapEventListener().onPinBubbleDraw(canvas, this.getID(),
                    customX, customY);
            return;
        }

        int left = sRect.getLeft(),
                top = sRect.getTop(),
                right = 0;

        // Draw buble images.
        Bitmap bitmap = bLeft.getImage();
        canvas.drawBitmap(bitmap, left, top, null);

        int width = left + bLeft.getImage().getWidth();
        // Text starts right after the left cap.
        int textX = width;
        // The pointer is centred on the pin x. Strips fill the gap from the left cap up to it.
        int center = mScreenXY[0] - (bPoint.getImage().getWidth() / 2);
        int splitWidth = bStrip.getImage().getWidth();
        for (; width < center; width += splitWidth) {
            bitmap = bStrip.getImage();
            canvas.drawBitmap(bitmap, width, top, null);
        }

        // Draw central point of callout.
        bitmap = bPoint.getImage();
        canvas.drawBitmap(bitmap, center, top, null);

        width = center + bPoint.getImage().getWidth();
        right = sRect.getLeft() + sRect.getWidth() - bRight.getImage().getWidth();
        for (; width < right; width += splitWidth) {
            bitmap = bStrip.getImage();
            canvas.drawBitmap(bitmap, width, top, null);
        }

        bitmap = bRight.getImage();
        canvas.drawBitmap(bitmap, right, top, null);

        Rectangle screenRect = baseLayer.getScreenRectangle();
        int canvasWidth = screenRect.getWidth();
        canvasWidth -= (bRight.getImage().getWidth() + bLeft.getImage().getWidth());

        // Draw text on callout.
        Paint p = getPaint();
        // 4dp top padding.
        int offset = (int) (4 * density);
        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(textSizeNormal);
        p.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();

        if (mPin.getTitle() != null) {
            // The argument resets p inside concatStringToFit before drawText runs. The draw only
            // keeps black bold normal-size text because that method sets the same values.
            canvas.drawText(concatStringToFit(baseLayer.getOffScreenController().getCanvas(),
                            mPin.getTitle(),
                            canvasWidth, textSizeNormal,
                            true), (float) textX, (float) (top - fontMetrics.ascent + offset),
                    p);
        }

        // Line spacing of the bold normal font, used to place the subtitle baseline.
        width = (int) p.getFontSpacing();
        p.setTypeface(Typeface.DEFAULT);
        p.setTextSize(textSizeSmall);

        if (mPin.getSubTitle().length() > 0) {
            // Again p is reset and set to the same small regular settings by concatStringToFit.
            canvas.drawText(concatStringToFit(baseLayer.getOffScreenController().getCanvas(),
                            mPin.getSubTitle(), canvasWidth, textSizeSmall,
                            false), (float) textX, (float) (top - fontMetrics.ascent + width - 1),
                    p);
        }
    }

    /**
     * Calculates the X,Y co-ordinates lying inside the specified
     * Layer's Visible area.
     *
     * @param layer Layer from which this placemark is showing.
     * @param xy    Array to store calculated X,Y coordinates
     */
    protected void getPinlocation(Layer layer, int[] xy) {
        // Called several times per draw. During a zoom animation the position is interpolated
        // between the start and end pixels. Example: from 100 to 200 at value 0.25 gives 125.
        AnimationController animationController = layer.getAnimationController();

        if (animationController != null && animationController.isZoomAnimating()) {
            MapTransformAnimate mapTransform = (MapTransformAnimate) layer.getMapTransform();
            int[] zoomLevels = new int[2];

            mapTransform.getLastAndCurrentZoomLevels(zoomLevels);
            // A new pair of zoom levels invalidates the cached start and end pixels.
            if (zoomLevels[0] != mZoomLevels[0] || zoomLevels[1] != mZoomLevels[1]) {
                // This is a new one.
                mHasAnimateInformation = false;
                mZoomLevels[0] = zoomLevels[0];
                mZoomLevels[1] = zoomLevels[1];
            }

            // See if we have already calculated the values since this method is
            // called multiple times for every draw.
            if (!mHasAnimateInformation) {
                mHasAnimateInformation = true;
                mapTransform.getAnimationLatLonToScreenPixel(getLatitude(), getLongitude(),
                        animateFrom, animateTo);
            }

            // Default to destination.
            xy[0] = animateTo[0];
            xy[1] = animateTo[1];

            if (animateFrom[0] != animateTo[0] || animateFrom[1] != animateTo[1]) {
                float value = animationController.getAnimationInterpolatorValue();
                xy[0] = animateFrom[0] + (int) (value * (animateTo[0] - animateFrom[0]));
                xy[1] = animateFrom[1] + (int) (value * (animateTo[1] - animateFrom[1]));
            }
        } else {
            // Clearing the cache makes the next animation recompute its endpoints.
            mHasAnimateInformation = false;
            mZoomLevels[0] = -1;
            mZoomLevels[1] = -1;

            final double latitude = getLatitude();
            final double longitude = getLongitude();

            latLonToScreenPixel(latitude, longitude, layer, xy);

            // Obtain map state. If in pinch mode return
            // screen coordinates translated to the pinch
            // zoom level.
            if (layer.isPinching()) {
                PinchState pinchState = layer.getPinchState();
                PinchAnimateScaler.scaleScreenCoordinates(pinchState, xy);
            }
        }
    }


    /**
     * Cancels the request for reverseGeocoding the Pin.
     */
    protected void cancelPinReverseGeocodeRequest() {
        if (mReverseGeocodeRequest != null) {
            mReverseGeocodeRequest.cancelRequest();
            // Nulled so a second cancel does nothing.
            mReverseGeocodeRequest = null;
        }
    }


    /**
     * Fires a request for reverse-geocoding a pin.
     *
     * @param context            NBIContext of the Application
     * @param reverseGeocoderListener Listener for ReverseGeocode request.
     */
    protected void startPinReverseGeocodeRequest(NBIContext context,
            ReverseGeocodeListener reverseGeocoderListener) {
        // Cancel any pending request.
        cancelPinReverseGeocodeRequest();
        // Only one request is tracked; the previous one was cancelled above.
        mReverseGeocodeRequest = new ReverseGeocodeRequest(context,
                getLatitude(),
                getLongitude(),
                false, reverseGeocoderListener);

        mReverseGeocodeRequest.startRequest();
    }

    protected void clearPinData(Layer layer) {
        // Marks the place info invalid and shows the "not available" text.
        mPin.setValidPlaceInfo(false);
        mPin.setTitle(layer.getResource().getString(StringID.PIN_INFO_NOT_AVAILABLE));
        mPin.setSubTitle("");
    }

}
