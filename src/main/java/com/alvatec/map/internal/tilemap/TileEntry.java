package com.alvatec.map.internal.tilemap;

import com.navbuilder.nb.maptile.MapTileInformation;
import com.alvatec.common.data.Rectangle;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The TileEntry holds the position, offscreen placement and cached tile data
 * of one map tile.
 */
public class TileEntry {

    private int mIndex;
	private int mTileSize;
	private int mTx ;
	private int mTy ;
	private int mTz ;
	private int mPriority;
	private int mOffScreenX;
	private int mOffScreenY;
	private static final String SEP = "$";
	/**
	 * Lazily built copy of buildKey(tx, ty, tz, tileSize). Every setter of one of those four
	 * fields must reset it to null, or key() returns a stale string. Index and offscreen position
	 * are not part of the key.
	 */
	private String mKey = null;
	// -1 is used if there is no layer.
	public static final int NO_LAYER = -1;
	public static final int MAP_LAYER = 0;
	public static final int TRAFFIC_LAYER = 1;
	public static final int ROUTE_LAYER = 2;
	public static final int ZOOM = 3;
	private Hashtable<String, MapTileInformation> mCache;
	/**
	 * Set through setHasBlitBitmap and cleared by setHasBitmap. While true, hasBitmap() reports a
	 * bitmap even with an empty cache.
	 */
	private boolean mZoom = false;
	private boolean mHasCycle;
	private TileMapControl mOwner;

	public TileEntry(TileMapControl owner) {
		// resetTile sets every field to its unset value. The owner is needed by
		// needTileFetched(boolean).
		resetTile();
		mOwner  = owner;
	}//-- TileEntry(TileMapControl owner)

	/**
	 * void resetTile()
	 * Reset a Tile Data in Map Image.
	 */
	public void resetTile() {
		mHasCycle = false;
		// -1 marks a field as unset.
		mTx = mTy = mTz = -1;
		mOffScreenX = mOffScreenY = -1;
		mIndex = -1;
		mTileSize = -1;
		mZoom = false;
		// A new table replaces the old one, so an entry that copyBitmapState has already cloned
		// from keeps its own table.
		mCache = new Hashtable<String, MapTileInformation>();
		mKey = null;
	}//-- void resetTile()

	/**
	 * integer getTx()
	 * Return the field mTx of map tile.
	 */
	 public int getTx() {
		return mTx;
	 }//-- int getTx()

	 /**
	 * void setTx(int tx)
	 * Reset the field mTx of map tile.
	 */
	 public void setTx(int tx) {
		mTx = tx;
		// clear cache key string
		mKey = null;
	 }//-- void setTx(int tx)

	/**
	 * integer getTy()
	 * Return the field mTy of map tile.
	 */
	 public int getTy() {
		return mTy;
	 }//-- int getTy()

	 /**
	 * void setTy(int ty)
	 * Reset the field mTy of map tile.
	 */
	 public void setTy(int ty) {
		 mTy = ty;
		// clear cache key string
		 mKey = null;
	 }//-- void setTy(int ty)

	/**
	 * integer getTz()
	 * Return the field mTz of map tile.
	 */
	 public int getTz() {
		return mTz;
	 }//-- int getTz()

	 /**
	 * void setTz(int tz)
	 * Reset the field mTz of map tile.
	 */
	 public void setTz(int tz) {
		mTz = tz;
		// clear cache key string
		mKey = null;
	 }//-- void setTz(int tz)

	/**
	 * integer getTileSize()
	 * Return the field mTileSize of map tile.
	 */
	 public int getTileSize() {
		return mTileSize;
	 }//-- int getTileSize()

	 /**
	 * void setTileSize(int tileSize)
	 * Reset the field mTileSize of map tile.
	 */
	 public void setTileSize(int tileSize) {
		mTileSize = tileSize;
		// clear cache key string
		mKey = null;
	 }//-- void setTileSize(int tileSize)

	public int getIndex() {
		return mIndex;
	}//-- int getIndex()

	public void setIndex(int index) {
		mIndex = index;
	}//-- void setIndex(int index)

	public int getOffScreenX() {
		return mOffScreenX;
	}//-- int getOffScreenX()

	 public void setOffScreenX(int offScreenX) {
		mOffScreenX = offScreenX;
	 }//-- void setOffScreenX(int offScreenX)

	/**
	 * integer getOffScreenY()
	 * Return the field mOffScreenY of map tile.
	 */
	 public int getOffScreenY() {
		return mOffScreenY;
	 }//-- int getOffScreenY()

	 /**
	 * void setOffScreenY(int offScreenY)
	 * Reset the field mOffScreenY of map tile.
	 */
	 public void setOffScreenY(int offScreenY) {
		 mOffScreenY = offScreenY;
	 }//-- void setOffScreenY(int offScreenY)

	/**
	 * String buildKey(int x, int y, int z, int tilesize)
	 * Build a String contained (x, y, z, tilesize) info of tile.
	 */
	 public static String buildKey(int x, int y, int z, int tilesize) {
		// For (3, 5, 12, 256) this gives "3$5$12$256". The separator keeps (1, 23) and (12, 3)
		// apart. The format must match key(), because TileLayer.drawTile finds entries by this
		// string.
		return (new StringBuffer()).append(x).append(SEP).append(y).append(SEP).append(z).append(SEP).append(
				tilesize).toString();
	 }//-- String buildKey(int x, int y, int z, int tilesize)

	 /**
	 * String tileInfo()
	 * Build a String contained info of tile.
	 */
	 public String tileInfo() {
		return (new StringBuffer()).append(mIndex).append(":").append(mTx).append(
				":").append(mTy).append(":").append(mTz).toString();
	 }//-- String tileInfo()

	 /**
	 * String key()
	 * Return a String contained info of tile.
	 */
	 public String key( ) {
		 if(mKey == null) {
            mKey = buildKey(mTx, mTy, mTz, mTileSize);
		 }
		 return mKey;
	 }//-- String key()

	 /**
	 * integer getPriority()
	 * Get the fetch priority of the tile.
	 */
	 public int getPriority() {
		 return mPriority;
	 }//-- integer getPriority()

	 /**
	  * void setPriority(int priority)
	  * set the fetch priority of the tile.
	  */
	 public void setPriority(int priority) {
		 mPriority = priority;
	 }//-- void setPriority(int priority)

	 /**
	  * boolean isVisible(Rectangle r)
	  * Whether the tile is visible with r.
	  */
	 public boolean isVisible(Rectangle r) {
		 // The tile covers pixels (tx*size, ty*size) to ((tx+1)*size, (ty+1)*size); for tx=3,
		 // ty=5, size=256 the rectangle starts at (768, 1280) and is 256 wide.
		 if( r.intersects(mTx * mTileSize, mTy * mTileSize, mTileSize, mTileSize) ||
		     r.contains(mTx * mTileSize, mTy * mTileSize, mTileSize, mTileSize)) {
				return true;
		 }
		 return false;
	 }//-- boolean isVisible(Rectangle r)

	 /**
	  * void clearBitmapState()
	  * resets the tile map state
	  */
	 public void clearBitmapState() {
		 mCache = new Hashtable<String,MapTileInformation>();
	 }//-- void clearBitmapState()

	 public void clearBitmapState(TileLayer layer) {
		 mCache.remove(layer.getName());
	 }//-- void clearBitmapState(TileLayer layer)


	 /**
	  * void setHasBlitBitmap(boolean b)
	  * sets a flag so that if a blit of the bitmap occurs, hasBitmap() returns true
	  */
	 public void setHasBlitBitmap(boolean b) {
		 mZoom = b;
	 }//-- void setHasBlitBitmap(boolean b)

	 /**
	  * void setHasBitmap(TileLayer layer, MapTileInformation mti)
	  * stores the tile information for the layer and clears the blit flag
	  */
	 public void setHasBitmap(TileLayer layer, MapTileInformation mti) {
		 // The cache has one slot per layer name, so a later tile replaces an earlier one.
		 // Hashtable throws NullPointerException for a null mti or a null name.
		 mCache.put(layer.getName(),mti);
		 mZoom = false;
	 }//-- void setHasBitmap(TileLayer layer, MapTileInformation mti)


	 /**
	  * MapTileInformation getCacheMapTileInformation(TileLayer layer)
	  * returns the MapTileInformation stored in the TileEntry for this layer
	  */
	 public MapTileInformation getCacheMapTileInformation(TileLayer layer) {
		MapTileInformation mti = mCache.get(layer.getName());
		return mti;
	}//-- MapTileInformation getCacheMapTileInformation(TileLayer layer)

 	 /**
	  * boolean hasBitmap()
	  * returns true if the visible bitmap corresponding to this tile is available
	  */
	 public boolean hasBitmap() {
		 return mZoom || hasTile();
	 }//-- boolean hasBitmap()


	 public boolean hasRouteTile() {
         MapTileInformation mti = mCache.get(Layer.ROUTE_LAYER_NAME);
		 return null != mti;
	 }//-- boolean hasRouteTile()

	 /**
	  * hasTile
	  * returns true if the cache holds an image for this tile entry
	  */
	 public boolean hasTile() {
		// True if any layer has cached info, not only the map layer.
		return mCache.size() > 0;
	}//-- boolean hasTile()

	 /**
	  * void copyBitmapState(TileEntry te)
	  * Updates the tile map state of this entry.
	  */
	public void copyBitmapState(TileEntry te) {
	    // Hashtable.clone copies the table but not the values. Both entries share the
	    // MapTileInformation objects, but later puts or removes affect only one of them.
	    mCache = (Hashtable<String,MapTileInformation>)te.mCache.clone();
	    mZoom = te.mZoom;
	}//-- void copyBitmapState(TileEntry te)

	public boolean needTileFetched(TileLayer aLayer) {
		boolean fetch = false;
		MapTileInformation mti = mCache.get(aLayer.getName());
		if( null == mti ) {
			fetch = true;
		}
		// A missing traffic tile is still not fetched at zoom levels where traffic is not allowed.
		if (aLayer.isTrafficLayer() && fetch ) {
			if (!aLayer.trafficAllowedAtCurrentZoomLevel()) {
				fetch = false;
			}//-- if (!trafficAllowedAtCurrentZoomLevel())
		}//-- if (isTrafficLayer())
		return fetch;
	}//-- boolean needTileFetched(TileLayer aLayer)

	 /**
	  * boolean needTileFetched(boolean poiTileLayer)
	  * returns true if the tile entry needs to be fetched from the map tile server
	  */
	 public boolean needTileFetched(boolean poiTileLayer) {
		 // Only tile layers count. POI tile layers are checked only when poiTileLayer is true, and
		 // all others only when it is false. Base layers other than the active one are ignored.
		 // Returns true at the first visible layer with no cached info.
		 Iterator<Layer> itr = mOwner.getLayerCollection().getZOrderList().iterator();
		while(itr.hasNext()) {
			Layer layer = itr.next();
			if(! (layer instanceof TileLayer) ) {
				continue;
			}
			if(!poiTileLayer && layer instanceof POITileLayer)
			{
				continue;
			}
			if (poiTileLayer && !(layer instanceof POITileLayer))
			{
				continue;
			}
			if(layer.isBaseLayer() && (mOwner.getActiveBaseLayer() != layer)) {
				continue;
			}
			if(layer.isVisible() && mCache.get(layer.getName()) == null) {
				return true;
			}
		}
		return false;
	 }//-- boolean needTileFetched(boolean poiTileLayer)

	 /**
	  * set whether the tile has a cycle
	  */
	 public void setCycle(boolean cycle) {
		 mHasCycle = cycle;
	 }

	 /**
	  * does the tile has a cycle
	  */
	 public boolean hasCycle() {
		 return mHasCycle;
	 }
}
