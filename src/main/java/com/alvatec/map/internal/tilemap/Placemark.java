/*
 * Holds one map marker's type, ID, geographic position and selection flag, and draws it as a
 * centred bitmap or as a translucent error-radius halo. calculatePosition must run before draw or
 * drawErrorRadius, because both read mScreenXY, which it fills. During a zoom animation it blends
 * between the from and to screen points supplied by the layer's MapTransformAnimate. Otherwise it
 * converts latitude and longitude through ScreenCoordinates, which keeps world pixels per zoom
 * level in a ZoomCache list, then applies pinch scaling if the layer is pinching.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.alvatec.common.data.Rectangle;
import com.alvatec.map.android.Pin;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.resource.Resource;

public class Placemark {

    /**
     * Type codes stored in mType by the constructor; loadImage maps each one to a bitmap, and any
     * other value takes its default branch.
     */
    public static final int PIN = 0x01;

    public static final int INCIDENT = 0x02;

    public static final int GPS = 0x03;

    public static final int LOCATION = 0x04;

    public static final int DIRECTIONAL_LOCATION = 0x05;

    /**
     * Doubles as the unset-ID marker: the constructor puts it in mID, and PlacemarkCollection.add
     * assigns a fresh ID only when getID returns this value.
     */
    public static final int UNDEFINED = -1;

    int mID;

    int mType;

    double mLatitude;

    double mLongitude;

    boolean mSelected;

    // Temporarily keep the position in screen coordinates while we're rendering
    // landmarks. Having it here keeps the code in the cost-sensitive landmark
    // rendering loop easier to read.
    protected int[] mScreenXY = new int[2];

    /**
     * Per-placemark cache turning latitude and longitude into world pixels, so that unchanged
     * positions skip the projection on each redraw.
     */
    protected ScreenCoordinates mScreenCoordinates;

    // Animation information
    protected boolean mHasAnimateInformation = false;

    /**
     * animateFrom and animateTo are filled together by getAnimationLatLonToScreenPixel, once per
     * zoom pair, and reused on every frame of that animation.
     */
    protected int[] animateFrom = new int[2]; // From XY

    protected int[] animateTo = new int[2]; // To XY

    /**
     * Last and current zoom levels that the cached animation points belong to; set to -1 outside
     * animations so the next animation never matches and always recomputes.
     */
    protected int[] mZoomLevels = new int[2]; // Zoom level from and to

    protected Pin.HaloAttributes mHaloAttributes = new Pin.HaloAttributes();

    public Placemark(int type) {
        mType = type;
        mID = UNDEFINED;
        mScreenCoordinates = new ScreenCoordinates();
    }

    public int getID() {
        return mID;
    }

    public void setID(int ID) {
        mID = ID;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Selection picks the blue or the red pin for every type except LOCATION and
     * DIRECTIONAL_LOCATION, which get their own image either way. If the resource yields null,
     * draw skips the placemark.
     */
    private Bitmap loadImage(Resource resource) {
        Bitmap bitmap = null;
        if (isSelected()) {
            switch (mType) {
                case GPS:
                    bitmap = resource.getImage(Resource.PIN_BLUE);
                    break;
                case PIN:
                    bitmap = resource.getImage(Resource.PIN_BLUE);
                    break;
                case UNDEFINED:
                    bitmap = resource.getImage(Resource.PIN_BLUE);
                    break;
                case INCIDENT:
                    bitmap = resource.getImage(Resource.PIN_BLUE);
                    break;
                case LOCATION:
                    bitmap = resource.getImage(Resource.PIN_CURRENT_LOCATION);
                    break;
                case DIRECTIONAL_LOCATION:
                    bitmap = resource.getImage(Resource.PIN_DIRECTIONAL_LOCATION);
                    break;
                default:
                    bitmap = resource.getImage(Resource.PIN_BLUE);
                    break;
            }
        } else {
            switch (mType) {
                case GPS:
                    bitmap = resource.getImage(Resource.PIN_RED);
                    break;
                case PIN:
                    bitmap = resource.getImage(Resource.PIN_RED);
                    break;
                case UNDEFINED:
                    bitmap = resource.getImage(Resource.PIN_RED);
                    break;
                case INCIDENT:
                    bitmap = resource.getImage(Resource.PIN_RED);
                    break;
                case LOCATION:
                    bitmap = resource.getImage(Resource.PIN_CURRENT_LOCATION);
                    break;
                case DIRECTIONAL_LOCATION:
                    bitmap = resource.getImage(Resource.PIN_DIRECTIONAL_LOCATION);
                    break;
                default:
                    bitmap = resource.getImage(Resource.PIN_RED);
                    break;
            }
        }
        return bitmap;
    }

    /**
     * This method can act on the placemark when the layer being drawn is
     * in-between zoom levels in order to make the placemark appear closer to
     * its ultimate destination in the zoom animation. The scaling factor might
     * decrease from zoomed-in target to zoomed-out source or the scaling factor
     * might increase from zoomed-out source to zoomed-in target.
     *
     * @param layer the layer whose zoom animation or pinch state may
     *            influence the on-screen position of a placemark
     */

    public void calculatePosition(Layer layer) {
        // The cast requires the layer's transform to be a MapTransformAnimate; any other type
        // throws ClassCastException here.
        MapTransformAnimate mapTransform = (MapTransformAnimate)layer
                .getMapTransform();
        AnimationController anim = layer.getAnimationController();
        
        if((anim != null) && anim.isZoomAnimating()) {
            int[] zoomLevels = new int[2];
            mapTransform.getLastAndCurrentZoomLevels(zoomLevels);

            // A different zoom pair means a new animation, so the cached from and to points are
            // dropped and fetched again below.
            if ((zoomLevels[0] != mZoomLevels[0])
                    || (zoomLevels[1] != mZoomLevels[1])) {
                mHasAnimateInformation = false;
                mZoomLevels[0] = zoomLevels[0];
                mZoomLevels[1] = zoomLevels[1];
            }

            if (!mHasAnimateInformation) {
                mHasAnimateInformation = true;

                mapTransform.getAnimationLatLonToScreenPixel(getLatitude(),
                        getLongitude(), this.animateFrom, this.animateTo);
            }

            // Get both the from and to positions if available and make an
            // interpolation
            mScreenXY[0] = this.animateTo[0];
            mScreenXY[1] = this.animateTo[1];

            // When from and to coincide, the target point is kept as is. Otherwise the point moves
            // linearly: from x=100, to x=300 and an interpolator value of 0.25 give 100 +
            // (int)(0.25*200) = 150.
            if ((animateFrom[0] != animateTo[0])
                    || (animateFrom[1] != animateTo[1])) {
                // If we have a from position (this is when we're zooming in or
                // out)
                float interpolatorValue = anim.getAnimationInterpolatorValue();

                mScreenXY[0] = this.animateFrom[0]
                        + (int)(interpolatorValue * (this.animateTo[0] - this.animateFrom[0]));
                mScreenXY[1] = this.animateFrom[1]
                        + (int)(interpolatorValue * (this.animateTo[1] - this.animateFrom[1]));
            }
        } else {
            // Reset so the first frame of the next zoom animation always refetches its endpoints.
            mHasAnimateInformation = false;
            mZoomLevels[0] = -1;
            mZoomLevels[1] = -1;
            latLonToScreenPixel(getLatitude(), getLongitude(), layer,
                    mScreenXY);

            // Pinch scaling is applied on top of the plain conversion, because that conversion
            // uses the unscaled zoom level.
            if (layer.isPinching()) {
                PinchAnimateScaler.scaleScreenCoordinates(layer.getPinchState(),
                        mScreenXY);
            }
        }
    }

    protected Pin.HaloAttributes getHaloAttributes() {
        return mHaloAttributes;
    }

    private Paint mPaint = new Paint();

    private DashPathEffect mDashPathEffect =
            new DashPathEffect(new float[] {5,5}, 0);


    // default is mostly translucent
    private int mAlpha = 0x40; // Translucency for filled error radius

    /**
     * Uses mScreenXY as the halo centre. When all four corners of the canvas lie strictly inside
     * the circle, the circle would fill the whole view, so a border of four rectangles is drawn
     * instead. The width comes from the canvas and the height from the clip bounds' bottom edge.
     */
    public void drawErrorRadius(Layer layer, Canvas canvas, int radius) {
        Pin.HaloAttributes haloAttrs = getHaloAttributes();
        mPaint.setColor(haloAttrs.getFillColor());
        mPaint.setStrokeWidth(haloAttrs.getStrokeWidth());
        mPaint.setAntiAlias(true);

        // Filling is optional; without it only the outline is painted.
        mPaint.setStyle(
            haloAttrs.getFillColorEnable() ? Paint.Style.FILL_AND_STROKE :
                Paint.Style.STROKE);
        mPaint.setPathEffect(haloAttrs.getBorderStyle() ==
            Pin.HaloAttributes.BorderStyle.DASHED ?
            mDashPathEffect : null);
        int hSize = canvas.getWidth();
        int vSize = canvas.getClipBounds().bottom;
        // inside works on longs so the squared distances cannot overflow int; a radius of 50000
        // already squares to 2.5e9.
        boolean b1 = inside(mScreenXY[0],mScreenXY[1], radius, 					    0, 0);
        boolean b2 = inside(mScreenXY[0],mScreenXY[1], radius, 					    0, vSize);
        boolean b3 = inside(mScreenXY[0],mScreenXY[1], radius, 					hSize, 0);
        boolean b4 = inside(mScreenXY[0],mScreenXY[1], radius, 					hSize, vSize);
        // Example: a 1080x1920 canvas, a centre at (540,960) and a radius of 1200 give a corner
        // distance squared of 291600 + 921600 = 1213200, which is below 1440000 for all four
        // corners, so the border is drawn.
        if (b1 && b2 && b3 && b4 ) {
            // the circle covers the whole screen: draw a screen border instead
            int borderThickness = layer.dpToPx(
                        haloAttrs.getScreenBorderWidthInDp());
            mPaint.setColor(haloAttrs.getScreenBorderColor());
            mPaint.setAlpha(204);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // paint border
            // on the left
            canvas.drawRect(0, 0, borderThickness, vSize, mPaint);
            // on top
            canvas.drawRect(borderThickness, 0, hSize-borderThickness,
                    borderThickness, mPaint);
            // on right
            canvas.drawRect(hSize-borderThickness, 0, hSize, vSize, mPaint);

            // on bottom
            canvas.drawRect(borderThickness, vSize-borderThickness,
                    hSize-borderThickness, vSize, mPaint);
        } else {
            // Normal case: the fill colour set above is drawn at the translucent mAlpha level.
            mPaint.setAlpha(mAlpha);           
            canvas.drawCircle( mScreenXY[0], mScreenXY[1], radius, mPaint);
            // A zero radius gets no outline.
            if (radius > 0) {
                // Stroke the circle's perimeter so that any smear of the
                // semi-transparent fill past the edge is covered up.
                Path circlePath = new Path();
                // The outline sits one pixel outside the fill radius and uses the halo border
                // colour.
                circlePath.addCircle(mScreenXY[0], mScreenXY[1],
                        radius+1, Path.Direction.CW);
                mPaint.setColor(haloAttrs.getBorderColor());
                mPaint.setAlpha(192);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(circlePath, mPaint);
            }
        }
    }

    /**
     * The test is strict, so a point exactly on the circle counts as outside.
     */
    private boolean inside(long circle_x, long circle_y, long radius, long x,
            long y) {
        return (x - circle_x) * (x - circle_x) + (y - circle_y)
                * (y - circle_y) < radius * radius;
    }

    /**
     * Centres the bitmap on mScreenXY and draws it only when its top-left or bottom-right corner
     * passes isPointInScreenBounds.
     */
    public void draw(Canvas canvas, Rectangle rectangle, Layer layer,
            boolean offscreenBitmap) {
    	Resource resource = layer.getResource();
        Bitmap placemarkBitMap = loadImage(resource);
        MapTransformAnimate mapTransform = (MapTransformAnimate)layer
                .getMapTransform();

        // Checked before the bitmap's width and height are read.
        if (placemarkBitMap == null) {
            return;
        }

        // Draw the placemark only if its top-left or bottom-right corner is on screen
        if (mapTransform.isPointInScreenBounds(mScreenXY[0]
                - placemarkBitMap.getWidth() / 2, mScreenXY[1]
                - placemarkBitMap.getHeight() / 2)
                || mapTransform.isPointInScreenBounds(mScreenXY[0]
                        + placemarkBitMap.getWidth() / 2, mScreenXY[1]
                        + placemarkBitMap.getHeight() / 2)) {
            canvas.drawBitmap(placemarkBitMap, mScreenXY[0]
                    - (placemarkBitMap.getWidth() / 2), mScreenXY[1]
                    - (placemarkBitMap.getHeight() / 2), null);
        }
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(super.toString());
        buf.append(", " + mID);
        buf.append(", " + mType);
        buf.append(", " + mLatitude);
        buf.append(", " + mLongitude);
        return buf.toString();
    }

    /**
     * Writes the result into screenXY through the per-placemark ScreenCoordinates cache.
     */
    protected void latLonToScreenPixel(double latitude, double longitude,
            Layer layer, int[] screenXY) {
        mScreenCoordinates.getXY(latitude, longitude, layer, screenXY);
    }

    /**
     * The Coordinates class caches the world coordinates per zoom level based
     * on the lat/long value of the geographic point, in order to avoid
     * unnecessarily recalculating these values every time the layer is drawn.
     */
    class ScreenCoordinates {

        /**
         * Sentinel values that lie outside latitude and longitude ranges, so the first call with a
         * real position takes the new-position branch.
         */
        double mLat = -999;

        double mLon = -999;

        int[] mWorld = null;

        /**
         * Zoom level that mWorld currently holds.
         */
        int mZoomLevel = -1;

        ZoomCache mCache = null;

        ScreenCoordinates() {
            mWorld = new int[2];
            mCache = new ZoomCache();
        }

        /**
         * With the same position and the same zoom level, mWorld is reused as is. With the same
         * position at a new zoom level, the cache is consulted and a miss triggers the projection.
         * A new position clears the cache and always projects. The conversion from world to screen
         * pixels runs on every call, because panning changes it even when the world pixels do not.
         */
        void getXY(double lat, double lon, Layer layer, int[] xy) {
            MapTransform mapTrans = layer.getMapTransform();

            boolean calcWorldXY = false;

            // Exact double equality: any change in position, however small, counts as new.
            if ((mLat == lat) && (mLon == lon)) {
                if (mZoomLevel != mapTrans.getZoomLevel()) {
                    mZoomLevel = mapTrans.getZoomLevel();
                    if (!mCache.get(mZoomLevel, mWorld)) {
                        calcWorldXY = true;
                    }
                }
            } else {
                // new lat/long; reset the zoom cache
                mCache.clear();
                mLat = lat;
                mLon = lon;
                mZoomLevel = mapTrans.getZoomLevel();
                calcWorldXY = true;
            }
            if (calcWorldXY) {
                mapTrans.latLonToWorldMapPixel(mLat, mLon, mWorld);
                mCache.add(mZoomLevel, mWorld);
            }

            // calculate & return the screen pixel coordinates
            mapTrans.worldMapPixelToScreenPixel(mWorld[0], mWorld[1], xy);
        }
    }

    /**
     * Singly linked list with the newest entry first; add prepends without checking for
     * duplicates, and get returns the first match it finds.
     */
    private static class ZoomCache {
        class Node {
            int zoom;

            int xWorld;

            int yWorld;

            Node next;
        }

        Node mHead;

        void clear() {
            mHead = null;
        }

        void add(int zoom, int[] world) {
            Node node = new Node();
            node.zoom = zoom;
            node.xWorld = world[0];
            node.yWorld = world[1];

            node.next = mHead;
            mHead = node;
        }

        /**
         * Writes into world only on a hit; on a miss the array is left untouched and false is
         * returned.
         */
        boolean get(int zoom, int[] world) {
            boolean exists = false;

            for (Node temp = mHead; temp != null; temp = temp.next) {
                if (temp.zoom == zoom) {
                    world[0] = temp.xWorld;
                    world[1] = temp.yWorld;
                    exists = true;
                    break;
                }
            }
            return exists;
        }
    }
}
