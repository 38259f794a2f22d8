/*
 * Holds the settings of a layer, and for a root layer the live map state: visibility, z-order,
 * zoom with its limits, center, tile size, screen rectangle and gesture flags. Zoom is clamped
 * into the min and max limits whenever it is set. makeClone and copyTo copy every field, giving
 * the clone its own rectangle.
 */
package com.alvatec.map.internal.tilemap;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Rectangle;

public class LayerConfig {

    private boolean mVisbile;
    private boolean mBaseLayer;
    private int mZOrder;
    /**
     * Kept within the min and max range only at the moment setZoomLevel runs.
     */
    private int mZoomLevel;
    private int mMinZoomLevel;
    private int mMaxZoomLevel;
    private double mCenterLatitude;
    private double mCenterLongitude;
    private int mTileSize;
    private Rectangle mRectangle;
    private boolean mPanning;
    private boolean mPinching;

    /**
     * Declared as Object, so callers must cast the result back to LayerConfig.
     */
    public Object makeClone() {
        LayerConfig clone = new LayerConfig();
        copyTo(clone);
        return clone;
    }

    /**
     * Overwrites all twelve fields of copy; the rectangle is cloned so the two configs do not
     * share it, and a null rectangle stays null.
     */
    protected void copyTo(LayerConfig copy) {
        copy.mVisbile = mVisbile;
        copy.mBaseLayer = mBaseLayer;
        copy.mZOrder = mZOrder;
        copy.mZoomLevel = mZoomLevel;
        copy.mMinZoomLevel = mMinZoomLevel;
        copy.mMaxZoomLevel = mMaxZoomLevel;
        copy.mCenterLatitude = mCenterLatitude;
        copy.mCenterLongitude = mCenterLongitude;
        copy.mTileSize = mTileSize;
        copy.mPanning = mPanning;
        copy.mPinching = mPinching;
        copy.mRectangle = mRectangle == null ? null : mRectangle.makeClone();
    }

    public boolean isVisible() {
        return mVisbile;

    }

    public void setVisible(boolean mVisbile) {
        this.mVisbile = mVisbile;
    }

    public boolean isBaseLayer() {
        return mBaseLayer;
    }

    public void setBaseLayer(boolean baseLayer) {
        this.mBaseLayer = baseLayer;
    }

    public int getZOrder() {
        return mZOrder;
    }

    public void setZOrder(int mZOrder) {
        this.mZOrder = mZOrder;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Clamps into the limits, for example with min 2 and max 18, 20 becomes 18, 0 becomes 2 and 10
     * stays 10; a fresh config has both limits at 0, so any zoom is stored as 0 until the limits
     * are set.
     */
    public void setZoomLevel(int mZoomLevel) {
        if (mZoomLevel < mMinZoomLevel)
            this.mZoomLevel = mMinZoomLevel;
        else if ( mZoomLevel > mMaxZoomLevel)
            this.mZoomLevel = mMaxZoomLevel;
        else
            this.mZoomLevel = mZoomLevel;
    }

    public int getMinZoomLevel() {
        return mMinZoomLevel;
    }

    /**
     * Does not re-clamp the current zoom; set the limits before the zoom.
     */
    public void setMinZoomLevel(int mMinZoomLevel) {
        this.mMinZoomLevel = mMinZoomLevel;
    }

    public int getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public void setMaxZoomLevel(int mMaxZoomLevel) {
        this.mMaxZoomLevel = mMaxZoomLevel;
    }

    public void setCenter(double lat, double lon){
        mCenterLatitude = lat;
        mCenterLongitude = lon;
    }

    /**
     * coord must be non-null; its latitude and longitude are copied, not the object.
     */
    public void setCenter(Coordinates coord){
        setCenter(coord.getLatitude(),coord.getLongitude());
    }

    /**
     * Builds a new object on each call, so changing it does not alter the stored center.
     */
    public Coordinates getCenter(){
        return new Coordinates(mCenterLatitude,mCenterLongitude);
    }

    public double getCenterLatitude() {
        return mCenterLatitude;
    }

    public double getCenterLongitude() {
        return mCenterLongitude;
    }

    public int getTileSize() {
        return mTileSize;
    }

    public void setTileSize(int mTileSize) {
        this.mTileSize = mTileSize;
    }
    
    /**
     * Returns the internal instance, or null before the first setRectangle.
     */
    public Rectangle getRectangle() {
        return mRectangle;
    }
    
    /**
     * Copies the four fields into an instance created on the first call and reused afterwards, so
     * a rectangle obtained earlier from getRectangle sees new values, while later edits to rect
     * are not seen; rect must be non-null.
     */
    public void setRectangle(Rectangle rect) {
    	if (mRectangle == null) {
    		mRectangle = new Rectangle();
    	}
    	mRectangle.setLeft(rect.getLeft());
    	mRectangle.setTop(rect.getTop());
    	mRectangle.setWidth(rect.getWidth());
    	mRectangle.setHeight(rect.getHeight());
    }
    /**
     * Plain flag; the root layer's isPanning and setPanning go through it.
     */
    public void setPanning(boolean onOff) {
        this.mPanning = onOff;
    } 
    
    public boolean isPanning() {
        return mPanning;
    }    
    
    public void setPinching(boolean onOff) {
        this.mPinching = onOff;
    } 
    
    public boolean isPinching() {
        return mPinching;
    } 

}
