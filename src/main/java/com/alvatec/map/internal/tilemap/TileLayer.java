package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.navbuilder.debug.Debug;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileHandler;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileParameters;
import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.navbuilder.util.Spatial;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.MapLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.internal.event.Event;

import java.util.List;
import java.util.Vector;

/**
 * The TileLayer supplies basic drawing facilities for a image data
 */
public class TileLayer extends Layer {

	private final String TAG = "TileLayer";
    protected Vector<ImageTile> mImageTiles = new Vector<ImageTile>();
    protected Vector<MapTileInformation> mMapTiles = new Vector<MapTileInformation>();
	private TileLayerDrawListener mDrawListener;
	private MapLayer mMapLayer;
	private MapTileSourceInformation mCustomTileSource;
	protected int mCacheTimeout;
	/**
	 * Starting at construction time, the first refresh is due no earlier than timeout minus 10 s
	 * after the layer is created.
	 */
	protected long mLastRefreshTime = System.currentTimeMillis();
	private BoundingBox mBoundingBox;
	private MapView.UserParameterCallbackListener mUserCallbackListener;
	private Object mUserData;

	/**
	 * @param context
	 * @param name
	 * @param aOwner
	 * @param config
	 */
    public TileLayer(NBIContext context, String name, TileLayer aOwner, TileLayerConfig config) {
        super(context, name, aOwner, config);
    }


    /**
     * After destroy the tile lists are null, so the layer must not be requested or drawn again.
     */
    public void destroy( ) {
    	if(mImageTiles != null) {
    		mImageTiles.removeAllElements();
    		mImageTiles = null;
    	}
    	if(mMapTiles != null) {
    		mMapTiles.removeAllElements();
    		mMapTiles = null;
    	}
    	mDrawListener = null;
    	mMapTiles = null;
    	mCustomTileSource = null;
    	mBoundingBox = null;
    	mUserCallbackListener = null;
    	mUserData = null;
    	super.destroy();
    }

    public void setMapLayer(MapLayer mapLayer) {
    	mMapLayer = mapLayer;
    }

    public MapLayer getMapLayer() {
    	return mMapLayer;
    }

    public void setCustomTileSource(MapTileSourceInformation mtsi) {
    	mCustomTileSource = mtsi;
    }

    public MapTileSourceInformation getCustomTileSource() {
    	return mCustomTileSource;
    }

    public void setLayerBoundingBox(BoundingBox bb) {
    	mBoundingBox = bb;
    }

    public void setUserCallbackListener(MapView.UserParameterCallbackListener callback) {
    	mUserCallbackListener = callback;
    }

    public void setCacheTimeout(int timeout) {
    	mCacheTimeout = timeout;
    }

    public void setUserData(Object data) {
    	mUserData = data;
    }

    public String getTileType() { return ((TileLayerConfig)getConfig()).getTileType(); }

    public boolean isTrafficLayer() {
    	// The kind of layer is decided only by its name, compared with the Layer name constants.
    	return getName().equals(TRAFFIC_LAYER_NAME);
    }

    public boolean isRouteLayer() {
    	return getName().equals(ROUTE_LAYER_NAME);
    }

    public boolean isMapLayer() {
    	return getName().equals(MAP_LAYER_NAME);
    }

    public void setTileType(String tileType) { ((TileLayerConfig)getConfig()).setTileType(tileType); }

    public String getTileFormat() { return ((TileLayerConfig)getConfig()).getTileFormat(); }
    public void setTileFormat(String tileFormat) { ((TileLayerConfig)getConfig()).setTileFormat(tileFormat); }

    public String getTileResolution() { return ((TileLayerConfig)getConfig()).getTileResolution(); }
    public void setTileResolution(String tileResolution) { ((TileLayerConfig)getConfig()).setTileResolution(tileResolution); }

    public boolean canCacheTile() { return ((TileLayerConfig)getConfig()).canCacheTile(); }
    public void setCacheTile(boolean cacheTile) { ((TileLayerConfig)getConfig()).setCacheTile(cacheTile); }

    public boolean fetchPending() { return ((TileLayerConfig)getConfig()).fetchPending(); }
    public void setFetchPending(boolean fetchPending) { ((TileLayerConfig)getConfig()).setFetchPending(fetchPending); }

    public void setTileLayerDrawListener(TileLayerDrawListener drawListener) {
        mDrawListener = drawListener;
    }

	/**
	 * Gets the offscreen tile entries from the owner layer.
	 */
	public OffScreenTileEntryCollection getOffScreenTileEntries() {
		// Without an owner this returns null, and drawTile then returns early.
		OffScreenTileEntryCollection entries = null;
		TileLayer owner = (TileLayer)getOwner();
		if(owner != null) {
			entries = owner.getOffScreenTileEntries();
		}
		return entries;
	}//-- OffScreenTileEntryCollection getOffScreenTileEntries()


	/**
	* MapTileHandler getMapTileHandler(	)
	* Gets a MapTileHandler.
	*/
	public MapTileHandler getMapTileHandler( ) {
		// Null without an owner. Both request paths call the returned handler without a check.
		TileLayer owner = (TileLayer)getOwner();
		if(owner != null) {
			return owner.getMapTileHandler();
		}
		return null;
	}//-- MapTileHandler getMapTileHandler(	)


	protected BitmapFactory.Options getBitmapFactoryOptions() {
		BitmapFactory.Options options = null;
		TileLayer owner = (TileLayer)getOwner();
		if(owner != null) {
			options = owner.getBitmapFactoryOptions();
		}
		return options;
	}//-- BitmapFactory.Options getBitmapFactoryOptions()

	// Get the bitmap config from the owner layer.
	protected Bitmap.Config getBitmapConfig() {
		Bitmap.Config config = null;
		TileLayer owner = (TileLayer)getOwner();
		if(owner != null) {
			config = owner.getBitmapConfig();
		}
		return config;
	}

	/**
	 * onMapTileReceived(TileLayer fromLayer, MapTileInformation mapTileInformation)
	 * this method is called when the response of a map tile request arrives.
	 * The handling is passed on to the owner layer.
	 */
	protected void onMapTileReceived(TileLayer fromLayer, MapTileInformation mapTileInformation ) {
		TileLayer owner = (TileLayer)getOwner();
		if(owner != null) {
			owner.onMapTileReceived(fromLayer, mapTileInformation);
		}
	}//-- onMapTileReceived(TileLayer fromLayer, MapTileInformation mapTileInformation )




	/**
	 * onMapTileErrorEvent(NBException exception, NBHandler handler)
	 * this method is called when an error occurs
	 * during the request and response process.
	 */
	protected void onMapTileErrorEvent(NBException exception, NBHandler handler) {
	}//-- onMapTileErrorEvent(NBException exception, NBHandler handler)

	protected MapTile createMapTile(TileEntry tileEntry) {
		// Position, size and priority come from the entry. Type, resolution and format come from
		// this layer's config.
		return (new MapTile(tileEntry.getTx(), tileEntry.getTy(), tileEntry.getTz(),
				getTileType(), tileEntry.getPriority(),
                tileEntry.getTileSize(), getTileResolution(), getTileFormat(),
                false));
	}//-- MapTile createMapTile(TileEntry tileEntry)
	/**
	 * void requestTiles(boolean forceRequest)
	 * prepare the offscreen tile entries and send the request for tile
	 * entries of this layer
	 */
	protected void requestTiles(boolean forceRequest) throws NBException {
		if (mCustomTileSource != null) {
			// With a custom source, nothing is requested outside its zoom range. This return comes
			// before the lists are cleared, so earlier results stay in mMapTiles.
			int unitZoomLevel = ((TileMapControl)getOwner()).toUnitZoomLevel(getZoomLevel());
			if (unitZoomLevel < mCustomTileSource.getMinZoom() ||
					unitZoomLevel > mCustomTileSource.getMaxZoom()) {
				return;
			}
		}
		Vector<TileEntry> neededTiles = getOffScreenController().getTileEntriesToBeFetched(this);
		mImageTiles.removeAllElements();
		mMapTiles.removeAllElements();
		// Entries are sent in batches of two. With 5 entries the batches start at 0, 2 and 4, and
		// the inner loop bound leaves one tile in the last batch.
		for(int index = 0, count = 2; index < neededTiles.size(); index += count) {
			requestTiles(neededTiles, index, count, forceRequest);
		}
	}//-- void requestTiles(boolean forceRequest)



	/**
	 * void requestTiles(Vector entries, int index, int count, boolean forceRequest)
	 * send the request for up to count tile entries starting at index
	 */
	private void requestTiles(Vector<TileEntry> entries, int index, int count, boolean forceRequest) throws NBException {

		MapTileParameters mapTileParameters = null;
		MapTile jccMapTile = null;
		MapTileHandler mapTileHandler = getMapTileHandler();
		TileEntry tileEntry;
		for (int i = index; i < index + count && i < entries.size(); i++) {
			// A fresh parameter object per tile means each startRequest carries exactly one tile.
			mapTileParameters = new MapTileParameters();
			tileEntry = entries.elementAt(i);
			if (mBoundingBox != null) {
				double[] lat = {0,0,0,0};
				double[] lon = {0,0,0,0};
				Spatial.tileToLatLon(tileEntry.getTx(), tileEntry.getTy(), tileEntry.getTz(), lat, lon);
				// skip tiles outside the layer bounding box
				if (!(mBoundingBox.getPoint1().getLongitude() < lon[2] && mBoundingBox.getPoint2().getLongitude() > lon[0] && mBoundingBox.getPoint1().getLatitude() > lat[2] && mBoundingBox.getPoint2().getLatitude() < lat[0])) {
					continue;
				}
			}
            jccMapTile = createMapTile(tileEntry);
			if (jccMapTile != null) {
                jccMapTile.setLocale(((NBIContextImpl)getContext().getInternalObject()).getLocale());
				// The source, cache timeout and user parameter are set only when a MapLayer is
				// attached.
				if (mMapLayer != null) {
					jccMapTile.setMapTileSourceInformation(mCustomTileSource);

					jccMapTile.setCacheTimeout(mCacheTimeout);
					String userString = getOwner().getMapEventListener().callUserParameterCallbackListener(
                            mUserCallbackListener, mMapLayer, jccMapTile.getX(), jccMapTile.getY(),
                            jccMapTile.getZ(), jccMapTile.toQuadKey(), jccMapTile.getSize(), mUserData);
					jccMapTile.setUserParameter(userString);
				}
				if (((TileMapControl)getOwner()).isForce256Enabled()) {
					jccMapTile.setForce256();
				}
				// Without forceRequest the tile is built but never sent, and mMapTiles stays empty
				// for this batch.
				if( forceRequest ) {
					mapTileParameters.addRequestTile(jccMapTile);
					// Responses gathered here are drawn and then cleared by drawFromCachedTiles.
					mMapTiles.addAll(mapTileHandler.startRequest(mapTileParameters));
				}
			}
		}
	}//-- void requestTiles(Vector entries, int index, int count, boolean forceRequest)


	protected void cancelFetchData() {
	}


	/**
	 * void fetchData(boolean forceNetworkRequest)
	 * fetches the tile data for this layer from the network
	 */
	@Override
	protected void fetchData(boolean forceNetworkRequest) {
	//	If this layer is invisible, this method is ignored.
		try {
                // An invisible layer sends no request and keeps its lists.
                if(!isVisible()) {return;}

			requestTiles(forceNetworkRequest);
		}
		catch(NBException e) {
			Debug.log(e);

		}
	}//-- void fetchData(boolean forceNetworkRequest)


	/**
	 * void drawFromCachedImages(Canvas canvas, Rectangle rectangle)
	 * drawing from cached image tiles; does nothing.
	 */
	private void drawFromCachedImages(Canvas canvas, Rectangle rectangle) {
	}//-- void drawFromCachedImages(Canvas canvas, Rectangle rectangle)


	/**
	 * void drawFromCachedTiles(Canvas canvas, Rectangle rectangle)
	 * obtain the tile data that is not cached in the image tiles and use these tile data
	 * to draw the visible tile images on the canvas
	 */
	private void drawFromCachedTiles(Canvas canvas, Rectangle rectangle) {
		for(int i = 0; i < mMapTiles.size(); i++){
			MapTileInformation mti = mMapTiles.elementAt(i);
			byte[] byteArray =  mti.getTile();
			if(byteArray != null && byteArray.length >0) {
        		drawTile(canvas, rectangle, mti);
			}
			else {
				MapTile mapTile = mti.getMapTile();
				Debug.log("at TileLayer.draw, Drawing from cached tiles, TILE IS NULL" +
						"; map type:" + this.getTileType() +
						", x:" +  mapTile.getX() +
						", y:" + mapTile.getY() +
						", z:" + mapTile.getZ() +
						", pri:" + mapTile.getPriority(),
						268435456L, (byte) 8);
			}
		}
		// Each response is drawn once. Responses without tile bytes are only logged and then
		// dropped.
		mMapTiles.removeAllElements();
	}//-- void drawFromCachedTiles(Canvas canvas, Rectangle rectangle)

	/**
	 * void
	 * draw(
     *      Canvas canvas, Rectangle rectangle, boolean offScreenBitmap)
	 * draw the images that are being cached in the image tiles and MapTileInformation
	 * on the canvas
	 */
	public void draw(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap) {
		if(!isVisible()) {return;}
		// While the owner animates, nothing is drawn and mMapTiles is kept. drawAnimating draws
		// the same tiles without this check.
		if( ((TileMapControl)getOwner()).isAnimating() ) {
			return;
		}
        // If tiles cannot be cached, nothing is drawn and mMapTiles is not cleared.
        if(canCacheTile()) {
            drawFromCachedImages(canvas,rectangle);
            drawFromCachedTiles(canvas, rectangle);
        }
	}//-- void draw(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap)

	public void drawAnimating(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap) {
		if(!isVisible()) {return;}
        if(canCacheTile()) {
            drawFromCachedImages(canvas,rectangle);
            drawFromCachedTiles(canvas, rectangle);
        }
    }

	private void setHasBitmap(TileEntry te, MapTileInformation mti) {
		DebugFormatter.log("TileLayer" + (mti != null ? ".hasBitmap" : ".notHasBitMap"), this, te);
		te.setHasBitmap(this, mti);
	}

	/**
	 * fetchSingleTile(TileEntry tileEntry, boolean async)
	 * Asks the Tile Server for a tile.
	 */
	protected MapTileInformation fetchSingleTile(TileEntry tileEntry, boolean async) {
		DebugFormatter.log("TileLayer.fetchSingleTile." + (async ? "async" : "sync"), this, tileEntry);
		MapTileInformation mti = null;
		MapTileParameters mtp = new MapTileParameters();
		MapTile mt = createMapTile(tileEntry);

		mtp.addRequestTile(mt);
		try {
			if(async) {
				getMapTileHandler().startRequest(mtp);
			}
			else {
				// The synchronous path requires the owner's handler to be an
				// NBMapTileHandlerDecorator, or the cast fails.
				NBMapTileHandlerDecorator nbMapTileHandler = (NBMapTileHandlerDecorator)getMapTileHandler();
				mti = nbMapTileHandler.getSingleTileSynchronous(mtp);
			}
		} catch (NBException e) {
			Debug.log(e);
		}
		// Null for asynchronous requests and after an NBException.
		return mti;
	}//-- fetchSingleTile(TileEntry tileEntry, boolean async)

	/**
	 * Debug display.
	 *
	 * @param canvas
	 *            The canvas to draw in.
	 * @param te
	 *            The TileEntry that includes the tile name.
	 */
	private void debugTile(Canvas canvas, TileEntry te) {
      	if(isRouteLayer() && te.hasRouteTile()) {
    		Paint paint = new Paint();
            paint.setColor(0xFFB5C3A4);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(127);
         canvas.drawRect(te.getOffScreenX(),te.getOffScreenY(), te.getOffScreenX() + te.getTileSize(),
            		te.getOffScreenY() + te.getTileSize(), paint);
      	} else if( isMapLayer() ) {
    		Context c = ((NBIContextImpl)getContext().getInternalObject()).getAppContext();
    		TextView temp = new TextView(c);
    		TextPaint textPaint = temp.getPaint();
    		textPaint.setTypeface(Typeface.SANS_SERIF);
    		textPaint.setTextSize(12);
    		textPaint.setAntiAlias(true);
    		textPaint.setFakeBoldText(true);
    		if( !te.needTileFetched(this) ) {
    			textPaint.setTextSize(18);
    		}
            canvas.drawText(te.tileInfo(), te.getOffScreenX(),te.getOffScreenY() + te.getTileSize(), textPaint);
		}
	}

	/**
	 * void drawTile(Canvas canvas, Rectangle rectangle, MapTileInformation mapTileInformation)
	 * draws the single map tile information that is not being cached in images
	 */
	public void drawTile(Canvas canvas, Rectangle rectangle, MapTileInformation mapTileInformation)
	{
		Bitmap tileim = null;
		byte[] bytes = null;
		if(!isVisible()) { return; }
		MapTile sdkmaptile = mapTileInformation.getMapTile();
		if (null == sdkmaptile ) {
		    DebugFormatter.log("at TileLayer::drawTile got empty mapTileInformation.getMapTile()");
			return;
		}
		DebugFormatter.log("TileLayer.drawTile", mapTileInformation);
		OffScreenTileEntryCollection tileCollection = getOffScreenTileEntries();
		if (null == tileCollection) {
			return;
		}
		// The key is built from the response's x, y, z and size. Several entries can share one
		// key, and each of them is drawn.
		List<TileEntry> tileEntries =
			tileCollection.getTileEntryAt(
			TileEntry.buildKey(sdkmaptile.getX(),
			sdkmaptile.getY(), sdkmaptile.getZ(), sdkmaptile.getSize()));
        if(null == tileEntries ) {return;}

		for(TileEntry tileEntry : tileEntries) {
				if(tileEntry == null) {
					DebugFormatter.log("TileLayer.noNeedToFetchTile", sdkmaptile);
				continue;
			}
			MapTileHandler mtHandler = getMapTileHandler();
			// A response of this layer's type supplies its own bytes. Otherwise the bytes already
			// cached for this layer on the entry are used.
			if (sdkmaptile.getType().equalsIgnoreCase(getTileType())) {
				bytes = mapTileInformation.getTile();
				// Non-empty bytes are stored for any layer. Empty bytes are stored only for
				// traffic and route layers. Empty bytes on other non-map layers are neither stored
				// nor fetched again. Null bytes, or empty bytes on the map layer, start an
				// asynchronous fetch.
				if ((bytes != null)&&( (bytes.length != 0)||(bytes.length == 0&&(!isMapLayer())))) {
					if ((bytes.length != 0)||((bytes.length == 0)&&(isTrafficLayer()||isRouteLayer()))) {
						setHasBitmap(tileEntry, mapTileInformation);
					}
				}
				else {
					fetchSingleTile(tileEntry, true);
				}
			}
			else {
				MapTileInformation mtiCache = tileEntry.getCacheMapTileInformation(this);
				if (mtiCache != null)
					bytes = mtiCache.getTile();
			}
			if (bytes != null && bytes.length != 0) {
	            try {
	            	// The bitmap is decoded anew for every draw with the owner's options.
	            	tileim = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, getBitmapFactoryOptions());
	            }
	            catch (OutOfMemoryError error) {
					// if we run out of memory, purge the cache.
	            	mtHandler.clear(false);
					System.gc();
					setHasBitmap(tileEntry, null);
	            }
	            if (tileim != null) {
					canvas.drawBitmap(tileim, tileEntry.getOffScreenX(), tileEntry.getOffScreenY(), null);
					// The bitmap is not kept, so its memory is released as soon as it is drawn.
					// The listener runs only after a successful draw.
					tileim.recycle();
					tileim = null;
					if( mDrawListener != null ) {
						mDrawListener.onPostDrawTile(tileEntry);
					}
				}
			}
		}
	}//-- void drawTile(Canvas canvas, Rectangle rectangle, MapTileInformation mapTileInformation)


	public boolean handleEvent(Event event) {
		return false;
	}


	public void setMapTileSourceInformation(MapTileSourceInformation mtsi) {
	}


	public boolean needsRefresh() {
		
		// A timeout of 0 turns refreshing off.
		if (mCacheTimeout == 0) {
			return false;
		}
		
		if (!isVisible()) {
			return false;
		}
		if (isTrafficLayer() && !trafficAllowedAtCurrentZoomLevel()) {
			return false;
		}
		// Non-traffic layers refresh only with a custom source and within its zoom range.
		if (!isTrafficLayer()) {
			// Check zoom level for non-traffic
			if (mCustomTileSource == null) {
				return false;
			}
			int unitZoomLevel = ((TileMapControl)getOwner()).toUnitZoomLevel(getZoomLevel());
			if (unitZoomLevel < mCustomTileSource.getMinZoom() ||
					unitZoomLevel > mCustomTileSource.getMaxZoom()) {
				return false;
			}
		}
		// The refresh is due 10 s before the timeout ends. With the last refresh at 0 and a 60000
		// ms timeout, this becomes true after 50000 ms.
		return mLastRefreshTime + mCacheTimeout - 10000 < System.currentTimeMillis();
	}

	public boolean prepareUpdate() {
		// The timer is restarted before the tiles are invalidated, so needsRefresh stays false
		// until the next period.
		mLastRefreshTime = System.currentTimeMillis();
		getOffScreenController().invalidateTiles(this);
		return true;

	}
	public interface TileLayerDrawListener {
		void onPostDrawTile(TileEntry te);
	}

}
