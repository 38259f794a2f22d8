/*
 * Draws the current-location pin, picks its image, and manages its selection bubble and address
 * lookup. The constructor loads a plain and a directional bitmap from the layer's resources. draw
 * picks one of them according to mType, rotating the directional one by mDirection, and then marks
 * the pin visible. Until that first draw, or a call to setLocationPinVisibility(true), setSelected
 * does nothing and isTapInsideLocationPin returns false. Selecting starts a reverse geocode whose
 * listener fills in the pin's place and redraws the layer; a deselect that is not immediate posts
 * a task on mHandler that hides the bubble after LOCATION_BUBBLE_TIMEOUT milliseconds.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Rectangle;
import com.alvatec.location.Location;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.geocode.ReverseGeocodeInformation;
import com.alvatec.map.geocode.ReverseGeocodeListener;
import com.alvatec.map.geocode.ReverseGeocodeRequest;
import com.alvatec.map.internal.resource.Resource;
import com.alvatec.map.internal.resource.StringID;

public class LocationPinPlacemark extends PinPlacemark {
    private Layer mLayer;

    private Bitmap mLocationBitmap; 

    private Bitmap mDirectionalLocationBitmap; 

    /**
     * Set to true by draw; while false, selection changes and pin hit-testing are ignored.
     */
    private boolean mIsLocationPinVisible = false; 

    private float mDirection; 

    /**
     * A Handler created with no arguments is bound to the Looper of the constructing thread, so
     * mHideLocationBubbleTask runs on that thread.
     */
    private Handler mHandler = new Handler(); 

    private static final int LOCATION_BUBBLE_TIMEOUT = 3000; 

    /**
     * Runs LOCATION_BUBBLE_TIMEOUT ms after a deselect that is not immediate: it drops any pending
     * address lookup, then deselects with bImmediate true so the base selection is cleared too.
     */
    private Runnable mHideLocationBubbleTask = new Runnable() {
        public void run() {
            cancelPinReverseGeocodeRequest();
            setSelected(false, true);
        }
    };

    public LocationPinPlacemark(Layer layer) {
        super(new Pin(12, new Place(new Location())));
        setID(-1001);
        mLayer = layer;

        Resource res = mLayer.getResource();
        mLocationBitmap = res.getImage(Resource.PIN_CURRENT_LOCATION);
        mDirectionalLocationBitmap = res.getImage(Resource.PIN_DIRECTIONAL_LOCATION);

        // Putting the tip at the bitmap centre centres the image on the location, e.g. a 40x40
        // bitmap gets tip (20, 20); draw recomputes the tip for each frame.
        mPin.setPinImage(new PinImage(mLocationBitmap.getWidth() / 2,
                mLocationBitmap.getHeight() / 2, mLocationBitmap));
        showDirectionArrow(false);
    }

    /**
     * With bImmediate true the base selection changes at once. With false, selecting only restarts
     * the lookup and deselecting is deferred through mHideLocationBubbleTask. Selecting removes
     * any pending hide, so reselecting within the timeout keeps the bubble open.
     */
    public void setSelected(boolean selected, boolean bImmediate) {
        if (mIsLocationPinVisible == true) {
            if (bImmediate == true) {
                super.setSelected(selected);
            }

            if (selected == true) {
                mHandler.removeCallbacks(this.mHideLocationBubbleTask);
                setPinReverseGeocode(mLayer);
            } else if (bImmediate == true) {
                mHandler.removeCallbacks(this.mHideLocationBubbleTask);
                cancelPinReverseGeocodeRequest();
            } else {
                mHandler.postDelayed(mHideLocationBubbleTask,
                        LOCATION_BUBBLE_TIMEOUT);
            }
            // Redraws in every visible case so the new title or bubble state appears.
            mLayer.invalidate(mLayer, null);
        }
    }

    @Override
    public void setPinReverseGeocode(final Layer layer) {
        // Drops the previous place data and shows a "getting address" title until the lookup
        // answers.
        clearPinData(layer);
        mPin.setTitle(layer.getResource().getString(StringID.PIN_GETTING_ADDRESS));
        startPinReverseGeocodeRequest(layer.getContext(),
                new ReverseGeocodeListener() {
                    // Timeout and error both clear the placeholder and redraw, so the pin is left
                    // without an address.
                    public void onRequestTimeOut(NBIRequest request) {
                        clearPinData(layer);
                        layer.invalidate(layer, null);
                    }

                    public void onRequestStart(NBIRequest request) {
                    }

                    public void onRequestProgress(int percentage,
                            NBIRequest request) {
                    }

                    public void onRequestError(NBIException exception,
                            NBIRequest request) {
                        clearPinData(layer);
                        layer.invalidate(layer, null);
                    }

                    public void onRequestComplete(NBIRequest request) {
                    }

                    public void onRequestCancelled(NBIRequest request) {
                    }

                    public void onReverseGeocode(
                            ReverseGeocodeInformation responseData,
                            ReverseGeocodeRequest request) {
                        MapLocation mapLocation = responseData.getMapLocation();
                        String address = mapLocation.getAreaName();
                        // The response keeps its area name and other fields but takes the pin's
                        // own coordinates, so the pin does not jump to the geocoded point.
                        MapLocation pinLocation = mPin.getPlace().getLocation();
                        mapLocation.setLatitude(pinLocation.getLatitude());
                        mapLocation.setLongitude(pinLocation.getLongitude());

                        Place place = new Place(address, mapLocation);
                        // The title is emptied before setPlace; if setPlace leaves it empty, the
                        // localized current-location string is used instead.
                        mPin.setTitle("");
                        mPin.setPlace(place);
                        if (mPin.getTitle().length() == 0) {
                            mPin.setTitle(layer.getResource().getString(
                                    StringID.CURRENT_LOCATION));
                        }
                        mPin.setValidPlaceInfo(true);

                        layer.invalidate(layer, null);
                    }
                });
    }

    @Override
    public void draw(Canvas canvas, Rectangle area, Layer layer,
            boolean zoomChanged) {
        Bitmap locationBitmap = mLocationBitmap;
        // Rotates by mDirection degrees and builds a new bitmap on every draw. The rotated
        // bounding box can be larger than the source, as with a square turned 45 degrees, so the
        // tip is taken from the result.
        if (mType == DIRECTIONAL_LOCATION) {
            Matrix mtx = new Matrix();
            mtx.postRotate(mDirection);
            locationBitmap = Bitmap.createBitmap(mDirectionalLocationBitmap, 0,
                    0, mDirectionalLocationBitmap.getWidth(),
                    mDirectionalLocationBitmap.getHeight(), mtx, true);
        }
        mPin.getPinImage().setImage(locationBitmap);
        mPin.getPinImage().setTipX(locationBitmap.getWidth() / 2);
        mPin.getPinImage().setTipY(locationBitmap.getHeight() / 2);
        super.draw(canvas, area, layer, zoomChanged);
        // Set only after drawing, which enables selection and tap tests.
        mIsLocationPinVisible = true;
    }

    public boolean isTapInsideLocationPin(int x, int y) {
        if (!mIsLocationPinVisible) {
            return false;
        }

        // getPinlocation fills mScreenXY with the pin's screen point; subtracting the tip gives
        // the image's top-left corner.
        getPinlocation(mLayer, mScreenXY);
        PinImage img = mPin.getPinImage();
        Rectangle bubbleRect = new Rectangle(mScreenXY[0] - img.getTipX(),
                mScreenXY[1] - img.getTipY(), img.getImage().getWidth(), img
                        .getImage().getHeight());
        return bubbleRect.isPointInRectangle(x, y);
    }

    public boolean isTapInsideLocationBubble(int x, int y) {
        Rectangle screenLoc = new Rectangle();
        getBubbleScreenDimensions(mLayer, screenLoc);
        // Only the top three quarters of the bubble count as a hit; integer math turns a height of
        // 80 into 60.
        screenLoc.setHeight(screenLoc.getHeight() * 3 / 4);
        return screenLoc.isPointInRectangle(x, y);
    }

    public boolean isLocationPinVisible() {
        return mIsLocationPinVisible;
    }

    public void setLocationPinVisibility(boolean visible) {
        mIsLocationPinVisible = visible;
    }

    // DIRECTIONAL_LOCATION draws the rotated direction arrow, LOCATION the plain location dot.
    public void showDirectionArrow(boolean show) {
        if (show) {
            mType = DIRECTIONAL_LOCATION;
        } else {
            mType = LOCATION;
        }
    }

    public boolean isDirectionArrow() {
        return mType == DIRECTIONAL_LOCATION;
    }

    /**
     * Degrees, read by draw only while the arrow is shown; setting it does not trigger a redraw.
     */
    public void setDirection(float dir) {
        mDirection = dir;
    }
}
