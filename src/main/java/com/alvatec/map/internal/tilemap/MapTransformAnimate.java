/*
 * Extends the transform with two optional snapshots of the layer's state, a "last" and a "from"
 * transform, so the same lat/lon can be placed both where it was and where it is now while the map
 * animates. The snapshots are built with cycle wrapping turned off and inherit the current error
 * radius. The error radius converts a location-uncertainty distance in meters into pixels and
 * caches it by radius and zoom.
 */
package com.alvatec.map.internal.tilemap;

public class MapTransformAnimate extends MapTransform {
	private MapTransformAnimate mFrom = null;
	private MapTransformAnimate mLast = null;
	private float mUncertaintyRadiusMeters = -1;
	private int mErrorRadius = 0; // in screen pixels
	private int radiusZoomLevel = 0;
	private boolean mUseCycleMap;

	public MapTransformAnimate(TileMapControl layer) {
		this(layer, true);
	}

	private MapTransformAnimate(TileMapControl layer, boolean useCycleMap) {
		super(layer);
		mUseCycleMap = useCycleMap;
	}

	public void saveLastTransform(TileMapControl layer) {
		// recalc on the snapshot also re-syncs the layer's off-screen controllers to the
		// snapshot's center.
		mLast = new MapTransformAnimate(layer, false);
		if (null != mLast) {
			mLast.recalc(layer);
			mLast.setErrorRadiusInPixels(mErrorRadius);
		}
	}

	public void saveFromTransform(TileMapControl layer) {
		mFrom = new MapTransformAnimate(layer, false);
		if (null != mFrom) {
			mFrom.recalc(layer);
			mFrom.setErrorRadiusInPixels(mErrorRadius);
		}
	}

	public MapTransformAnimate getLastTransform() {
		return mLast;
	}

	public MapTransformAnimate getFromTransform() {
		return mFrom;
	}

	public void clearTransform() {
		mFrom = null;
		mLast = null;
	}

	public void getAnimationLatLonToScreenPixel(double latitude, double longitude, 
			int[] screenXYFrom, int[] screenXYTo) {
		super.latLonToScreenPixel(latitude, longitude, screenXYTo);
		// Without a snapshot or an animation controller, both outputs get the current position, so
		// nothing appears to move.
		if ((mLast == null) || (mLayer.getAnimationController() == null)) {
			super.latLonToScreenPixel(latitude, longitude, screenXYFrom);
		} else {
			mLast.latLonToScreenPixel(latitude, longitude, screenXYFrom);
		}
	}

	public void getLastAndCurrentZoomLevels(int[] zoomLevelLastCurrent) {
		if (null != zoomLevelLastCurrent) {
			zoomLevelLastCurrent[0] = mZoomLevel;
			zoomLevelLastCurrent[1] = mZoomLevel;	
			if (mLast != null) {
				zoomLevelLastCurrent[0] = mLast.getZoomLevel();
			}
		}
	}

	public void calcErrorRadius(double pLat, double pLon, float radiusInMeters, int[] offscreenXY) {
		// Recomputes on a new positive radius or on any zoom change, and a zoom change alone
		// stores even a non-positive radius; the initial -1 makes the first positive radius always
		// compute.
		if (((radiusInMeters > 0) && (radiusInMeters != mUncertaintyRadiusMeters)) || (radiusZoomLevel != mZoomLevel)) {
			radiusZoomLevel = mZoomLevel;
			mUncertaintyRadiusMeters = radiusInMeters;
			mErrorRadius = meters2Pixels(radiusInMeters, pLat);		
		}				
	}

	public int getErrorRadiusInPixels() {
		return mErrorRadius;
	}

	public void setErrorRadiusInPixels(int pixels) {
		mErrorRadius = pixels;
	}
	
	@Override
	public boolean needCycleCheck() {
		return mUseCycleMap && super.needCycleCheck();
	}
}
