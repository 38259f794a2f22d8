/*
 * Fetches point-of-interest tiles for one pin layer and turns the returned tile data into
 * automatic pins. fetchData calls requestTiles when the layer is visible. requestTiles skips zoom
 * levels outside the custom tile source's range, takes the tiles still to fetch from the owner's
 * POI off-screen controller, drops pins for tiles no longer on the off-screen list, then posts
 * requests in batches. The responses collect in mMapTiles. draw or drawAnimating replays them
 * through drawTile, which looks up the matching tile entries and adds their pins. setPOILayer must
 * run first, because mPinLayer is only resolved there.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.navbuilder.debug.Debug;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileHandler;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileParameters;
import com.navbuilder.util.Spatial;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.POILayer;

import java.util.List;
import java.util.Vector;

public class POITileLayer extends TileLayer {
	private static final String TAG = "POITileLayer";

	private POILayer mPoiLayer;
	private PinLayer mPinLayer;	

	public POITileLayer(NBIContext ctx, String name, TileLayer owner, TileLayerConfig config) 
	{
		super(ctx, name, owner, config);
	}
	
	/**
	 * Looks up the pin layer that belongs to this POI layer through the owner, which is cast to
	 * TileMapControl; requestTiles, drawTile and needsRefresh all dereference mPinLayer without a
	 * null check.
	 */
	public void setPOILayer(POILayer poiLayer) {
		this.mPoiLayer = poiLayer;
		
		TileMapControl tileMapControl = (TileMapControl) this.getOwner();
		this.mPinLayer = tileMapControl.getPinLayerManager().getPinLayerFromPOILayer(poiLayer);
	}	

	/**
	 * Remove the automatic pins of the pin layer.
	 */
	public void flushPOICache() {
		mPinLayer.flushAutomaticPins();
	}


	@Override
	public OffScreenTileEntryCollection getOffScreenTileEntries()
	{
		OffScreenTileEntryCollection oss = null;
		TileMapControl owner = (TileMapControl)this.getOwner();

		if(owner != null)
			oss = owner.getPOIOffScreenTileEntries();

		return oss;
	}

	@Override
	public OffScreenController getOffScreenController()
	{
		OffScreenController controller = null;
		TileMapControl owner = (TileMapControl)this.getOwner();

		if(owner != null)
			controller = owner.getPOIOffScreenController();
		return controller;
	}	

	/**
	 * With a custom tile source, nothing is requested outside its zoom range; for example, with
	 * min 10, max 18 and a unit zoom level of 8, the method returns at once.
	 */
	@Override
	protected void requestTiles(boolean forceNetworkRequest) throws NBException {
		if(mPinLayer.getCustomTileSource() != null) {
			int unitZoomLevel = ((TileMapControl)getOwner()).toUnitZoomLevel(getZoomLevel());
			if (unitZoomLevel < mPinLayer.getCustomTileSource().getMinZoom()
					|| unitZoomLevel > mPinLayer.getCustomTileSource().getMaxZoom()) {
				return;
			}
		}

		Vector<TileEntry> neededTiles;

		neededTiles = this.getOffScreenController().getTileEntriesToBeFetched(this);

		// Clearing the previous responses here means drawFromCachedTiles only replays answers to
		// this round of requests.
		mImageTiles.removeAllElements();
		mMapTiles.removeAllElements();

		mPinLayer.removeUnneededPinsFromMap(this.getOffScreenTileEntries().getTiles());

		// The step is BatchSize, so 5 needed tiles give calls starting at 0, 2 and 4; the last
		// call handles only index 4.
		int BatchSize = 2;

		for (int i = 0; i < neededTiles.size(); i += BatchSize) {
			// posts one batch of map data requests
			requestTiles(neededTiles, i, BatchSize, forceNetworkRequest);
		}
	}
	
	@Override
	protected void fetchData(boolean forceNetworkRequest) {
		try {
			if (!isVisible()) {
				return;
			}

			requestTiles(forceNetworkRequest);
		} catch (NBException nbex) {
			Debug.log(nbex);
		}		

	}
	
	private void requestTiles(Vector<TileEntry> neededTiles, int start, int count, boolean forceNetworkRequest) throws NBException  {
		// create tiles for parameters
		MapTileHandler handler = getMapTileHandler();

		// The size check stops a short final batch at the end of the vector; each tile still gets
		// its own MapTileParameters and its own startRequest call.
		for (int j = start; j < start + count && j < neededTiles.size(); j++) {
			MapTileParameters params = new MapTileParameters();
			TileEntry te = neededTiles.elementAt(j);

			BoundingBox boundingBox = mPinLayer.getLayerBoundingBox();
			// A tile is skipped when its latitude and longitude extent has no overlap with the pin
			// layer's bounding box; with no box, every needed tile is requested.
			if(boundingBox != null){

				double bbTop = 0;
				double bbBottom = 0;
				double bbLeft = 0;
				double bbRight = 0;

				double[] latArray  = new double[4];
				double[] longArray = new double[4];
				Spatial.tileToLatLon(te.getTx(), te.getTy(), te.getTz(), latArray, longArray);

				bbLeft = boundingBox.getPoint1().getLongitude();
				bbTop = boundingBox.getPoint1().getLatitude();
				bbRight = boundingBox.getPoint2().getLongitude();
				bbBottom = boundingBox.getPoint2().getLatitude();
				if(!(  bbLeft < longArray[2] && 
						bbRight > longArray[0] &&
						bbTop > latArray[2] &&
						bbBottom < latArray[0])){
					continue;
				}
			}

			MapTile tile = createMapTile(te);

			// The user parameter comes from the map event listener's callback and is attached to
			// the tile before the request starts.
			String userString = "";

			if (tile != null) 
			{
				NBIContextImpl context = (NBIContextImpl)this.getContext().getInternalObject();
				tile.setLocale(context.getLocale());
				tile.setMapTileSourceInformation(mPinLayer.getCustomTileSource());
				tile.setCacheTimeout(mCacheTimeout);
				userString = this.getOwner().getMapEventListener().callUserParameterCallbackListener(
						mPinLayer.getUserCallbackListener(), mPoiLayer, tile.getX(), tile.getY(),
						tile.getZ(), tile.toQuadKey(), tile.getSize(), mPinLayer.getUserData());

				tile.setUserParameter(userString);
				params.addRequestTile(tile);
				// startRequest 
				mMapTiles.addAll(handler.startRequest(params));				
			}
		}
	}
	
	/**
	 * Draws every stored response that carries data and logs the empty ones, then empties the list
	 * so the same responses are not drawn twice.
	 */
	private void drawFromCachedTiles(Canvas canvas, Rectangle rectangle) {
		byte[] imageTile = null;
		for (int i = 0; i < mMapTiles.size(); i++) {
			MapTileInformation mapTileInfo = mMapTiles.elementAt(i);
			imageTile = mapTileInfo.getTile();
			if (imageTile == null || imageTile.length<=0) {	
				MapTile mt = mapTileInfo.getMapTile();
				Debug.log("at TileLayer.draw, Drawing from cached tiles, TILE IS NULL; map type:" + getTileType() + ", x:" + mt.getX()
						+ ", y:" + mt.getY() + ", z:" + mt.getZ() + ", pri:" + mt.getPriority(), 268435456L, (byte) 8);				
			} else {
				drawTile(canvas, rectangle, mapTileInfo);
			}				
		}
		mMapTiles.removeAllElements();
	}

	/**
	 * Nothing is drawn while the map is animating; drawAnimating leaves out that check so it can
	 * draw during animation.
	 */
	@Override
	public void draw(Canvas canvas, Rectangle rectangle, boolean onOffScreenBitmap) {
		if (!isVisible()) {
			return;
		}

		TileMapControl mapControl = (TileMapControl) getOwner();
		if (mapControl.isAnimating()) {
			return;
		}

		if (canCacheTile()) {
			drawFromCachedTiles(canvas, rectangle);
		}
	}
	
	@Override
	public void drawAnimating(Canvas canvas, Rectangle rectangle, boolean onOffScreenBitmap) {
		if (!isVisible()) {
			return;
		}

		if (canCacheTile()) {
			drawFromCachedTiles(canvas, rectangle);
		}
	}

	/**
	 * Must be executed in a synchronized block.
	 * 
	 * @param te
	 * @param jccMapTileInfo
	 */
	private void setHasBitmap(TileEntry te, MapTileInformation jccMapTileInfo) {
		DebugFormatter.log(TAG + (jccMapTileInfo!=null ? ".hasBitmap" : ".notHasBitMap"), this, te);
		te.setHasBitmap(this, jccMapTileInfo);				
	}
	
	/**
	 * Synchronized so that pin creation and the setHasBitmap calls run under this layer's lock.
	 * Entries are found by a key built from the tile's x, y, z and size, and several entries can
	 * share one key. Only automatic-pin tiles whose source is the pin layer's current custom
	 * source become pins, and only when the response holds data.
	 */
	@Override
	public synchronized void drawTile(Canvas canvas, Rectangle rectangle, MapTileInformation mapTileInfo) {
		byte[] tile  = null;

		if (!isVisible()) {
			return;
		}

		com.navbuilder.nb.maptile.MapTile jccMT = mapTileInfo.getMapTile();
		if (jccMT == null) {
			DebugFormatter.log("at TileLayer::drawTile got empty mapTileInformation.getMapTile()");
			return;
		}

		DebugFormatter.log(TAG + ".drawTile", mapTileInfo);

		OffScreenTileEntryCollection tecol = this.getOffScreenTileEntries();
		String key = TileEntry.buildKey(jccMT.getX(), jccMT.getY(), jccMT.getZ(), jccMT.getSize());
		List<TileEntry> TileEntryList = tecol.getTileEntryAt(key);
		
		if (TileEntryList == null) {
			return;
		}

		for (TileEntry te: TileEntryList) {
			if (te == null) {
				DebugFormatter.log(TAG + ".noNeedToFetchTile", jccMT);
				continue;
			}

			// do the same customized pin fetching
			if(TileMapConstant.TILE_TYPE_AUTOMATIC_PIN.equals(jccMT.getType()) && 
					jccMT.getMapTileSourceInformation() == mPinLayer.getCustomTileSource()) {

				tile = mapTileInfo.getTile();

				if(tile != null){
					setHasBitmap(te, mapTileInfo);
					mPinLayer.addAutomaticPins(te, tile);
				}

			}			
		}		
	}

	/**
	 * Returns false when there is no cache timeout, the layer is hidden, or the zoom level is
	 * outside the custom source's range. Otherwise it returns true once the tile is within 10
	 * seconds of expiring. For example, with a last refresh at 0 and a timeout of 60000 ms, it
	 * returns true after 50000 ms.
	 */
	public boolean needsRefresh()
	{
		if(mCacheTimeout == 0)
			return false;

		if (!isVisible()) {
			return false;
		}

		int unitZoomLevel = ((TileMapControl)getOwner()).toUnitZoomLevel(getZoomLevel());
		if (this.mPinLayer.getCustomTileSource() != null && (unitZoomLevel  < this.mPinLayer.getCustomTileSource().getMinZoom() ||
				unitZoomLevel  > this.mPinLayer.getCustomTileSource().getMaxZoom())) {
			return false;
		}

		// refresh 10 seconds before the cache timeout expires
		boolean rc = (mLastRefreshTime + mCacheTimeout - 10000L) < System.currentTimeMillis();

		return rc;
	}

	/**
	 * Flushes the automatic pins after the base preparation so that refetched tiles rebuild them;
	 * it returns true whatever super.prepareUpdate returned.
	 */
	public boolean prepareUpdate()
	{
		super.prepareUpdate();
		this.flushPOICache();
		return true;
	}

	public static interface TileLayerDrawListener {
		public void onPostDrawTile(TileEntry tileEntry);
	}		
}
