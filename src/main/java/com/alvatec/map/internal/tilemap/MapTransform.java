/*
 * Converts positions between latitude/longitude, Mercator world-map pixels, on-screen pixels and
 * off-screen bitmap pixels for a tile map whose world is a square of tileSize << zoom pixels. init
 * copies zoom, tile size, center and screen rectangle from the TileMapControl and derives the
 * center's world pixel, which the screen and off-screen conversions are measured from. moveCenter
 * and setCenter change that center and pass the shift on to the layer's two off-screen
 * controllers, while recalc reloads everything from the layer and re-syncs those controllers.
 * Horizontal wraparound is applied when mapping to screen pixels, and vertical positions are
 * clamped to the map.
 */
package com.alvatec.map.internal.tilemap;

import com.navbuilder.util.MathUtil;
import com.navbuilder.util.Spatial;
import com.alvatec.common.data.Rectangle;

public class MapTransform {
	private static final String TAG = "MapTransform";
	
	protected TileMapControl mLayer;           // layer
	protected int mZoomLevel;                  // zoom level
	protected int mMinZoomLevel;               // minimum allowed zoom level
	protected int mMaxZoomLevel;               // maximum allowed zoom level
	protected int mTileSize;                   // tile size 
	/**
	 * Kept in step with mCenterLatitude/mCenterLongitude by init, moveCenter and setCenter; the
	 * screen and off-screen conversions all offset from it.
	 */
	protected int[] mWorldMapCenter = new int[2] ; // center in world map pixels
	protected double mCenterLatitude;     // center latitude in degrees
	protected double mCenterLongitude;    // center longitude in degrees
	protected Rectangle mScreenRectangle; // current screen rectangle

	/**
	 * Equals 4E07 / (2 * PI), so a circumference of 4E07 meters maps to exactly 2 * PI radians in
	 * worldMapPixelToLatLon and meters2Pixels.
	 */
	public static final double RADIUS_EARTH_METERS = 6366197.7236758134807656145095825195312500;
	public static final double LAT_BOUND  = 1.5533430342749537;
	public static final double TWO_PI     = (2 * Math.PI);  
	private static final double METERS_IN_LATITUDE_DEGREE = 111111.11111111111;  

	public MapTransform(TileMapControl layer) {
		init(layer);
	}
	
	/**
	 * The screen rectangle and zoom are snapshots; later changes on the layer are not seen until
	 * recalc runs init again.
	 */
	private void init(TileMapControl layer) {
		mLayer = layer;                                   // save the layer reference
		mZoomLevel = layer.getZoomLevel();                // zoom level
		mTileSize = layer.getTileSize();                  // tile size
		mCenterLatitude  = layer.getCenterLatitude();     // center latitude in degrees
		mCenterLongitude = layer.getCenterLongitude();    // center longitude in degrees
		mScreenRectangle = layer.getScreenRectangle();    // the current screen rectangle
		// Must run last, because the pixel center depends on the zoom and tile size just read.
		latLonToWorldMapPixel(mCenterLatitude, mCenterLongitude, mWorldMapCenter);
	}
	
	/**
	 * 
	 * @return zoomLevel
	 */
	public int getZoomLevel() {
		return mZoomLevel;
	}
	
	public void recalc(TileMapControl layer) {
		DebugFormatter.log("MapTransform.recalc", this);
		// The controllers are handed the freshly derived center, so init has to come first.
		init(layer);
		mLayer.getOffScreenController().recalc(mWorldMapCenter);
		mLayer.getPOIOffScreenController().recalc(mWorldMapCenter);		
	}
	
	// Clamps only the Y coordinate to the world map height.
	private void boundWorldMapPixel(int[] mapXY, int mapsize) {
		// X is left unclamped so that horizontal wraparound stays possible, and the upper bound is
		// mapsize itself, not mapsize - 1; with mapsize 512, -5 becomes 0 and 600 becomes 512.
		mapXY[1] = (mapXY[1] < 0)    ? 0 : ((mapXY[1] >= mapsize) ? mapsize : mapXY[1]);	
	}
	
	public void latLonToScreenPixel(double latitude, double longitude, int[] screenXY) {
		latLonToWorldMapPixel(latitude, longitude, screenXY);
		worldMapPixelToScreenPixel(screenXY[0], screenXY[1], screenXY);
	}
	
	public void screenPixelToLatLon(int screenX, int screenY, double[] latlon) {
		int mapXY[] = new int[2]; mapXY[0] = mapXY[1] = 0;
		screenPixelToWorldMapPixel(screenX, screenY, mapXY);
		worldMapPixelToLatLon(mapXY[0], mapXY[1], latlon);	
	}
	
	public void screenPixelToWorldMapPixel(int screenX, int screenY, int mapXY[]) {
		// The screen rectangle's middle maps to the world center; with left 0, width 480 and
		// center X 1000, screen X 240 gives world X 1000.
		mapXY[0] = screenX + (mWorldMapCenter[0] - mScreenRectangle.getLeft() - mScreenRectangle.getWidth() / 2);
		mapXY[1] = screenY + (mWorldMapCenter[1] - mScreenRectangle.getTop()  - mScreenRectangle.getHeight() / 2);
	}

	public void worldMapPixelToScreenPixel(int mapX, int mapY, int[] screenXY) {
		screenXY[0] = (mapX - mWorldMapCenter[0]) + mScreenRectangle.getLeft()  + (mScreenRectangle.getWidth()  / 2);
		
		// X is shifted by at most one world width, and only when the point falls left of 0 or
		// right of the screen width, so a world narrower than the screen or the off-screen bitmap
		// still shows points on the nearer copy.
		if(isSmallMap()){
			if (screenXY[0] < 0) {
				screenXY[0] += getWorldMapSizeInPixels(mZoomLevel, mTileSize);
			} else if (screenXY[0] > mScreenRectangle.getWidth() ) {
				screenXY[0] -= getWorldMapSizeInPixels(mZoomLevel, mTileSize);
			}
			screenXY[1] = (mapY - mWorldMapCenter[1]) + mScreenRectangle.getTop()  + (mScreenRectangle.getHeight()  / 2);
		} else {
			if (needCycleCheck()) {
				if (screenXY[0] < 0) {
					screenXY[0] += getWorldMapSizeInPixels(mZoomLevel, mTileSize);
				} else if (screenXY[0] > mScreenRectangle.getWidth() ) {
					screenXY[0] -= getWorldMapSizeInPixels(mZoomLevel, mTileSize);
				}
			} 
			screenXY[1] = (mapY - mWorldMapCenter[1]) + mScreenRectangle.getTop()  + (mScreenRectangle.getHeight()  / 2);
		}	
	}

	public void worldMapPixelToLatLon(int mapX, int mapY, double[] latlon) {
		// Inverse of latLonToWorldMapPixel: pixels are scaled to meters on a 4E07-meter
		// circumference centered on 0, then longitude is meters / R and latitude is the inverse
		// Mercator 90deg - 2*atan(exp(-y/R)).
		int mapSize = getWorldMapSizeInPixels(mZoomLevel, mTileSize);
		double earthCircumference = 4E07;
		// With tile 256 at zoom 1 the map is 512 pixels, and pixel (256, 256) gives zero meters on
		// both axes, so the result is latitude 0, longitude 0.
		double arc = earthCircumference / mapSize;
		double metersX =  mapX * arc - (earthCircumference / 2);
		double metersY = (earthCircumference / 2) - mapY * arc;
		double lat = ((Math.PI / 2) - 2 * MathUtil.atan(MathUtil.exp(-metersY / RADIUS_EARTH_METERS)));
		double lon = metersX / RADIUS_EARTH_METERS ;
		latlon[0] =  Math.toDegrees(Spatial.boundLat2(lat));
		latlon[1] =  Math.toDegrees(Spatial.boundLon2(lon));
	}

	public void latLonToWorldMapPixel(double latitude, double longitude, int[] mapXY) {
		int mapSize = getWorldMapSizeInPixels(mZoomLevel, mTileSize);
		// The Mercator y fraction runs from 0 at the top to 1 at the bottom; adding 0.5 before the
		// int cast rounds to the nearest pixel for non-negative values.
		double x = (longitude + 180) / 360; 
		double sinLatitude = Math.sin(Math.toRadians(latitude));
		double y = 0.5 - MathUtil.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		mapXY[0] = (int)((x * mapSize) + 0.5);
		mapXY[1] = (int)((y * mapSize) + 0.5);
		boundWorldMapPixel(mapXY, mapSize);
	}

	void latLonToOffScreenPixel(double latitude, double longitude, int[] screenXY) {
		latLonToWorldMapPixel(latitude, longitude, screenXY);
		worldMapPixelToOffscreenPixel(mLayer.getOffScreenController(), screenXY[0], screenXY[1], screenXY);
	}

	void offScreenPixelToLatLon(int x, int y, double[] latLon) {
		OffScreenController offScreenController = mLayer.getOffScreenController();

		// Off-screen coordinates are first moved into screen space by undoing the controller's
		// left/top offset, then reuse the screen path.
		int screenX = -offScreenController.getOffScreenLeftX() + x;
		int screenY = -offScreenController.getOffScreenTopY() + y;
		screenPixelToLatLon(screenX, screenY, latLon);
	}

	void worldMapPixelToOffscreenPixel(OffScreenController offScreenController, int mapX, int mapY, int screenXY[]) {
		// Positions are relative to the controller's off-screen center rather than to the screen
		// rectangle.
		screenXY[0] = mapX - mWorldMapCenter[0] + offScreenController.getOffScreenCenterX();
		screenXY[1] = mapY - mWorldMapCenter[1] + offScreenController.getOffScreenCenterY();
	}

	public void calcBoundingMap(int widthMargin, int heightMargin, double lat1, double lon1, double lat2, double lon2,
			float rotate, double[] cLat, double[] cLon, int[] zoomLevel) {

		int mapWidth  = mScreenRectangle.getWidth() - (widthMargin );   // adjust the map rectangle
		int mapHeight = mScreenRectangle.getHeight() - (heightMargin );

		double tx[] = new double[1];
		double ty[] = new double[2];
		
		double slat1 = Math.sin(Math.toRadians(lat1));
		double slat2 = Math.sin(Math.toRadians(lat2));

		int minZoom = mLayer.getMinZoomLevel();
		int maxZoom = mLayer.getMaxZoomLevel();

		// A span of |dlon| degrees covers |dlon|/360 * tileSize * 2^z pixels, so this ratio bounds
		// 2^z; width 480, tile 256 and 1 degree give 675. Equal longitudes divide by zero in
		// double, and the cast makes that Integer.MAX_VALUE, so the latitude span decides.
		int dlon = (int)((360 * (mapWidth))  / (mTileSize * Math.abs(lon1 - lon2)));

		// Same bound for height, using the Mercator y difference ln(...)/(4*PI) between the two
		// latitudes.
		int dlat = (int)((4 * Math.PI * mapHeight) / (mTileSize * Math.abs(MathUtil.log(((1 + slat1) * (1 - slat2)) / ((1 - slat1) * (1 + slat2)))) ));
		// The smaller of the two results fits both spans; one more is subtracted, and the result
		// is clamped to the layer's zoom range.
		zoomLevel[0] = (MathUtil.logbceil(dlon) < MathUtil.logbceil(dlat)) ? MathUtil.logbceil(dlon) : MathUtil.logbceil(dlat);
		zoomLevel[0] -= 1;
		zoomLevel[0] = ((zoomLevel[0] < minZoom) ? minZoom : ((zoomLevel[0] > maxZoom) ? maxZoom : zoomLevel[0]));

		Spatial.mercatorForward(lat1, lon1, tx, ty);
		double m1_x = tx[0]; double m1_y = ty[0];
		Spatial.mercatorForward(lat2, lon2, tx, ty);
		double m2_x = tx[0]; double m2_y = ty[0];
		// The center is taken halfway between the corners in Mercator space, not in degrees, and
		// the reverse call leaves latitude in tx[0] and longitude in ty[0].
		Spatial.mercatorReverse(((m1_x + m2_x) / 2), ((m1_y + m2_y) / 2), tx, ty);

		double centerLat = tx[0]; double centerLon = ty[0];

		if (cLat != null) {
			cLat[0] = centerLat; 
		}
		if (cLon != null) {
			cLon[0] = centerLon; 
		}
	}

	public void calcBoundingMapRounded(int widthMargin, int heightMargin, double lat1, double lon1, double lat2, double lon2,
			float rotate, float adjust, double[] cLat, double[] cLon, int[] zoomLevel) {

		int mapWidth  = mScreenRectangle.getWidth() - (widthMargin);              // adjust the map rectangle
		int mapHeight = mScreenRectangle.getHeight() - (heightMargin);

		double tx[] = new double[1];
		double ty[] = new double[2];

		double slat1 = Math.sin(Math.toRadians(lat1));
		double slat2 = Math.sin(Math.toRadians(lat2));

		int minZoom = mLayer.getMinZoomLevel();
		int maxZoom = mLayer.getMaxZoomLevel();
		// The tile size comes from the layer here, while calcBoundingMap uses the cached
		// mTileSize.
		int tileSize = mLayer.getTileSize();

		float dlon = 360f * (mapWidth) /  (float)(tileSize * Math.abs(lon1 - lon2));

		float dlat = (4f * (float)Math.PI * mapHeight) / ((float)tileSize * 
				(float)Math.abs(MathUtil.log((1 + slat1) * (float)(1 - slat2) / 
						((float)(1 - slat1) * (float)(1 + slat2)))));

		// Add some rounding room
		dlon += adjust;
		// A positive adjust raises both ratios before truncation, so a ratio just under a power of
		// two can round up to the next zoom level.
		dlat += adjust;

		zoomLevel[0] = (MathUtil.logbceil((int)dlon) < MathUtil.logbceil((int)dlat)) ? MathUtil.logbceil((int)dlon) : MathUtil.logbceil((int)dlat);
		zoomLevel[0] -= 1;
		zoomLevel[0] = ((zoomLevel[0] < minZoom) ? minZoom : ((zoomLevel[0] > maxZoom) ? maxZoom : zoomLevel[0]));

		Spatial.mercatorForward(lat1, lon1, tx, ty);
		double m1_x = tx[0]; double m1_y = ty[0];
		Spatial.mercatorForward(lat2, lon2, tx, ty);
		double m2_x = tx[0]; double m2_y = ty[0];
		Spatial.mercatorReverse(((m1_x + m2_x) / 2), ((m1_y + m2_y) / 2), tx, ty);

		double centerLat = tx[0]; double centerLon = ty[0];

		if (cLat != null) {
			cLat[0] = centerLat; 
		}
		if (cLon != null) {
			cLon[0] = centerLon; 
		}
	}

	public boolean isSmallMap() {
		int wSize = getWorldMapSizeInPixels(mZoomLevel, mTileSize);
		// Reads the layer's current rectangle, not the cached one; at zoom 0 with 256-pixel tiles,
		// a 480-pixel-wide screen counts as small.
		return ( (mLayer.getScreenRectangle().getHeight() > wSize)
			|| (mLayer.getScreenRectangle().getWidth() > wSize));
	}

	/**
	 * 
	 * @param zoomLevel
	 * @param tileSize
	 * @return Size of world map in pixels
	 */
	public int getWorldMapSizeInPixels(int zoomLevel, int tileSize) {
		// Tile 256 at zoom 3 gives 2048 pixels.
		return tileSize << zoomLevel;    // bit shift  ( tileSize * Math.pow(2, zoomLevel) )
	}

	/**
	 * 
	 * @return mCenterLatitude
	 */ 
	public double getCenterLatitude() {
		return mCenterLatitude;
	}

	/**
	 * 
	 * @return mCenterLongitude
	 */ 
	public double getCenterLongitude() {
		return mCenterLongitude;
	}
		
	public int getCenterWorldX() {
		return mWorldMapCenter[0];
	}

	public int getCenterWorldY() { 
		return mWorldMapCenter[1];
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 * return whether point is in bounds
	 */
	public boolean isPointInScreenBounds(int x, int y) {
		return mScreenRectangle.isPointInRectangle(x, y);
	}

	public void moveCenter(int dx, int dy) {
		double newCenterlatlon[] = new double[2];
		int oldWorldY = mWorldMapCenter[1];
		mWorldMapCenter[0] += dx; 
		mWorldMapCenter[1] += dy;			
		// Only Y is clamped, so dragging past a pole stops at the map edge while X keeps growing
		// without wrapping.
		boundWorldMapPixel(mWorldMapCenter, getWorldMapSizeInPixels(mZoomLevel, mTileSize));
		worldMapPixelToLatLon(mWorldMapCenter[0], mWorldMapCenter[1], newCenterlatlon);
		mCenterLatitude = newCenterlatlon[0];
		mCenterLongitude = newCenterlatlon[1];
		// The controllers get the Y shift that actually happened after clamping: from Y 10 with dy
		// -30 the center stops at 0 and they move by -10.
		mLayer.getOffScreenController().moveCenter(dx,  mWorldMapCenter[1] - oldWorldY);
		mLayer.getPOIOffScreenController().moveCenter(dx,  mWorldMapCenter[1] - oldWorldY);
		DebugFormatter.log("MapTransform.moveCenter", this);
	}
	
	public void setCenter(double latitude, double longitude) {
		int[] newWorldMapCenter = new int[2];
		
		latLonToWorldMapPixel(latitude, longitude, newWorldMapCenter);
		int[] offScreenXY = new int[2];
		// This must run before mWorldMapCenter is replaced, since the off-screen position is
		// measured from the old center; the controllers receive the unclamped target.
		worldMapPixelToOffscreenPixel(mLayer.getOffScreenController(), newWorldMapCenter[0], newWorldMapCenter[1], offScreenXY);
		mLayer.getOffScreenController().setCenter(offScreenXY[0], offScreenXY[1]);
		
		worldMapPixelToOffscreenPixel(mLayer.getPOIOffScreenController(), newWorldMapCenter[0], newWorldMapCenter[1], offScreenXY);
		mLayer.getPOIOffScreenController().setCenter(offScreenXY[0], offScreenXY[1]);
		
		int[] boundedNewWorldMapCenter = new int[] {newWorldMapCenter[0], newWorldMapCenter[1]}; 

		boundWorldMapPixel(boundedNewWorldMapCenter, getWorldMapSizeInPixels(mZoomLevel, mTileSize));
		
		mWorldMapCenter = boundedNewWorldMapCenter; 
		// When no clamping happened, the exact requested coordinates are kept instead of the
		// rounded pixel's lat/lon.
		if ((boundedNewWorldMapCenter[1] == newWorldMapCenter[1]) && (boundedNewWorldMapCenter[0] == newWorldMapCenter[0])) {
			mCenterLatitude = latitude; mCenterLongitude = longitude;
		} else {
			double[] latLon = new double[2];
			worldMapPixelToLatLon(mWorldMapCenter[0], mWorldMapCenter[1], latLon);
			mCenterLatitude =  latLon[0]; mCenterLongitude = latLon[1];
		}
	}
	
	/**
	 * 
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return distance in pixels
	 */
	public double distanceInPixels(double lat1, double lon1, double lat2, double lon2) {
		double dz = 0;
		int[] xy1 = new int[2];
		int[] xy2 = new int[2];
		latLonToWorldMapPixel(lat1, lon1, xy1);
		latLonToWorldMapPixel(lat2, lon2, xy2);
		// Distance is measured in world pixels at the current zoom, with no horizontal wraparound.
		int dx = xy2[0] - xy1[0];
		int dy = xy2[1] - xy1[1];
		// Squaring in double keeps large pixel differences from overflowing int.
		dz = Math.sqrt((double) dx * dx + (double) dy * dy);
		return dz;
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return whether a rect is visible 
	 */
	public boolean isVisible(int x, int y, int width, int height) {
		return (mScreenRectangle.intersects(x, y, width, height) ||
				mScreenRectangle.contains(x, y, width, height));
	}

	/**
	 * 
	 * @param latitude
	 * @param longitude
	 * @return whether the latitude and longitude is inside the display
	 */
	public boolean isLatLonVisible(double latitude, double longitude) {
		int[] screenXY = new int[2];
		latLonToScreenPixel(latitude, longitude, screenXY);
		return isPointInScreenBounds(screenXY[0], screenXY[1]);
	}	

	public int meters2Pixels(double meters, double latitude) {
		double pixelScale = getWorldMapSizeInPixels(mZoomLevel, mTileSize);
		// Dividing by R * cos(latitude) turns ground meters into Mercator radians, which grow
		// toward the poles; at zoom 0 with 256-pixel tiles, 4E07 meters at the equator gives 2*PI
		// and therefore 256 pixels. The result is truncated.
		double mercator = meters / (RADIUS_EARTH_METERS * Math.cos(Math.toRadians(latitude)));
		double pixels = (mercator / (TWO_PI)) * pixelScale;
		return (int)pixels;
	}

	public static double metersToLatitudeDegrees(double meters) {
		// One degree is taken as 1E07 / 90 meters, consistent with the 4E07 circumference, so 1000
		// meters is 0.009 degrees.
		return (meters / METERS_IN_LATITUDE_DEGREE);
	}

	public boolean needCycleCheck() {
		int mapdim = 1 << mZoomLevel;
		int tilesize = mTileSize;
		int tiles_w = mLayer.getOffScreenStateBitmap().getWidth() / tilesize;
		// True while the world is at most twice the off-screen bitmap's tile columns; a 768-pixel
		// bitmap of 256-pixel tiles holds 3 columns, so zooms 0 to 2 (up to 4 tiles) qualify and
		// zoom 3 (8 tiles) does not.
		return (mapdim <= (tiles_w * 2));
	}
}
