package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.util.HeapSort;

import java.util.Vector;

/**
 * Holds the off-screen bitmap and canvas for one tile map control, plus two tile entry collections
 * that trade places on every tile list update. Zoom offset 0 is the main layer; a positive offset
 * is treated as the POI layer.
 */
public class OffScreenState {

	private static final String BITMAP_KEY = "ossBitmap";
	private static final String OFFSCREEN_CODE_KEY = "ossKey";

	private Rectangle mBitmapRectangle; // the rectangle of the off-screen bitmap
	private Bitmap mBitmap; // the bitmap backing the canvas
	private Canvas mCanvas; // the off-screen canvas
	private Context mContext;
	private boolean mDownloadDataNeeded; // whether we need to redownload the off-screen tiles

	// current TileEntries pointing to the current off-screen tile data
	private OffScreenTileEntryCollection mCurrentEntries;

	// new TileEntries pointing to the updated off-screen tile data 
	private OffScreenTileEntryCollection mNewEntries;

	// This copy of rectangle is used when the off-screen bitmap is bigger than the world map in size.
	// Otherwise mEffectiveRectangle will be the same as the mBitmapRectangle.
	private Rectangle mEffectiveRectangle; 

	private TileMapControl mTileMapControl; // the tile map control that contains the off-screen canvas

	// the zoom offset of the off-screen canvas relative to the main layer.
	private int mZoomOffset = 0;

	/**
	 * Always 2 to the power of mZoomOffset. It scales the tile size, so offset 1 doubles it.
	 */
	private int mZoomOffsetMultiple = 1;

	private int mOffScreenStartTileX; // the x of the top-left tile of the off-screen canvas
	private int mOffScreenStartTileY; // the y of the top-left tile of the off-screen canvas

	private int mOffScreenCenterX; // the x of the center point of the screen in the off-screen canvas
	private int mOffScreenCenterY; // the y of the center point of the screen in the off-screen canvas

	private UpdateTileListListener mUpdateTileListListener;

	public OffScreenState(NBIContext context, TileMapControl layer)
	{
		NBIContextImpl ctximpl = (NBIContextImpl)context.getInternalObject();
		mContext = ctximpl.getAppContext();
		mTileMapControl = layer;

		// init bitmap
		mBitmapRectangle = new Rectangle();
		// This sizes mBitmapRectangle and, at zoom offset 0, gets or creates the bitmap, so it
		// must run before the rectangle is cloned.
		updateInternalState();
		mEffectiveRectangle = mBitmapRectangle.makeClone();

		// init current tile list
		mCurrentEntries = new OffScreenTileEntryCollection();
		mNewEntries = new OffScreenTileEntryCollection();

		// Any status change of the layer clears the bitmap state of every current tile.
		TileMapControl.LayerStatusListener statusListener = new TileMapControl.LayerStatusListener() {
			public void onStatusChange(Layer layer) {
				OffScreenState.this.invalidate();
			}
		};

		layer.addLayerStatusListener(statusListener);
	}

	public void destroy()
	{
		mTileMapControl = null;
		if(mCurrentEntries != null)
		{
			mCurrentEntries.destroy();
			mCurrentEntries = null;
		}
		if(mNewEntries != null)
		{
			mNewEntries.destroy();
			mNewEntries = null;
		}
		mBitmapRectangle = null;
		mEffectiveRectangle = null;
		mContext = null;
		mCanvas = null;
		mBitmap = null;
	}

	public void onLowMemory()
	{
	}

	/**
	 * Get the canvas that serves as the off-screen drawing surface
	 * @return the reference of the canvas
	 */
	public Canvas getCanvas()
	{
		return mCanvas;
	}

	/**
	 * Get the bitmap that is used as the content for the canvas
	 * @return the reference of the bitmap
	 */
	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	/**
	 * Set the zoom offset for this off-screen canvas
	 * @param zoomOffset the zoom offset
	 */
	public void setZoomOffset(int zoomOffset)
	{
		mZoomOffset = zoomOffset;
		// The multiple must be set before updateInternalState, which reads it for the tile size.
		// For example, offset 2 gives 4.
		mZoomOffsetMultiple = 1 << zoomOffset;
		updateInternalState();
		// The rectangle was just resized, so the effective copy is cloned again.
		mEffectiveRectangle = this.mBitmapRectangle.makeClone();
		this.mCurrentEntries.setZoomOffset(zoomOffset);
		this.mNewEntries.setZoomOffset(zoomOffset);

	}

	/**
	 * register a update tile list handler that gets called before and after the tile list is updated.
	 * @param listener the update tile listener
	 */
	public void setUpdateTileListListener(UpdateTileListListener listener){
		mUpdateTileListListener = listener;
	}

	/**
	 * Get the rectangle representing the extent of the off-screen canvas
	 * @return the rectangle
	 */
	public Rectangle getRectangle()
	{
		// Only the height is clipped to the world size, and the width stays as it is. For example,
		// with a world of 512 px and a bitmap of 1280 px, a 1280 x 512 copy is returned.
		Rectangle rc = mBitmapRectangle;
		int worldMapSize = mTileMapControl.getWorldMapSizeInPixels();
		if (worldMapSize<mBitmapRectangle.getHeight()) {
			mEffectiveRectangle.setHeight(worldMapSize);
			rc = mEffectiveRectangle;
		}
		return rc;
	}

	/**
	 * Checks whether the off-screen tiles need to be regenerated
	 * @return true if it is necessary
	 */
	public boolean isDownloadDataNeeded()
	{
		return mDownloadDataNeeded;
	}

	/**
	 * Set whether the off-screen tiles need to be regenerated
	 * @param downloadDataNeeded a boolean value indicating whether the off-screen tiles need to be regenerated
	 */
	public void setDownloadDataNeeded(boolean downloadDataNeeded)
	{
		mDownloadDataNeeded = downloadDataNeeded;
	}

	/**
	 * Get the list of OffScreenDimensionTiles in the off-screen context.
	 * @return the collection of OffScreenDimensionTiles,
	 */
	public OffScreenTileEntryCollection getTileEntries()
	{
		return mCurrentEntries;
	}

	/**
	 * Check if all tiles in the input rectangle are ready for rendering. 
	 * @param r An input rectangle for which the operation is performed. 
	 * @return a boolean value indicating whether the tiles are fully fetched.
	 */
	public boolean isImageReady(Rectangle r)
	{
		// True when no tile visible in r still needs fetching, and also true when there are no
		// entries.
		boolean rc = true;
		for(int i = 0; i < this.mCurrentEntries.size(); i++)
		{
			TileEntry te = this.mCurrentEntries.getTileEntryAt(i);
			rc = !te.isVisible(r) || !te.needTileFetched(false);
			if(!rc)
				break;

		}
		return rc;
	}

	/**
	 * Get the tiles of the given layer that still need to be fetched, sorted by priority.
	 */
	public Vector<TileEntry> getTileEntriesToBeFetched(final TileLayer layer)
	{
		Vector<TileEntry> rc = this.mCurrentEntries.getTilesForFetch(layer);
		if(rc.size() > 1)
		{
			HeapSort.sort(rc, new HeapSort.Comparator(){

				@Override
				public int compare(Object o1, Object o2) {
					TileEntry te1 = (TileEntry)o1;
					TileEntry te2 = (TileEntry)o2;
					// Returns 1 when te1 has the lower priority and -1 otherwise. It never returns
					// 0, even for equal priorities.
					return te1.getPriority() < te2.getPriority() ? 1 : -1;
				}});
		}

		return rc;
	}


	/**
	 * Updates the internal map of the off-screen tiles. 
	 * The repositioning will only be performed on the map once a time. 
	 *    
	 * @param invalidate 			   whether we need to download the tiles again
	 * @param roundZoomInProgress 	   indicate whether a round zoom operation (procedure of constant or accelerated increasing or decreasing zoom level) is in progress
	 * @param zoomDir			       the target direction of a round zoom operation, a positive value means a round zoom in, 
	 *                       		   whereas a negative value means a round zoom out. 
	 */
	public void updateTileList(boolean invalidate, boolean roundZoomInProgress, int zoomDir)  {

		// fire pre-update tile list event
		if (mUpdateTileListListener!=null) {
			mUpdateTileListListener.onPreUpdateTileList();
		}			

		// The bitmap state of the current entries is cleared before they are shifted and swapped.
		if(invalidate)
			this.invalidate();

		// The spare collection is rebuilt for the new start tile and center, while the current one
		// still holds the old layout for the shifters.
		this.mNewEntries.updateTileList(this.mTileMapControl, getRectangle(), mOffScreenStartTileX, mOffScreenStartTileY, mOffScreenCenterX, mOffScreenCenterY);

		// start shifting tiles when zoomOffset is 0

		if(mZoomOffset == 0)
		{
			// A small map is shifted cyclically; otherwise TileShifter also gets the round zoom
			// state. No shifting is done at other zoom offsets.
			if (mTileMapControl.getMapTransform().isSmallMap()) {
				CyclicMapShifter ts = new CyclicMapShifter(this, mCurrentEntries, mNewEntries);
				ts.shift();
			} else {
				TileShifter ts = new TileShifter(this, this.mTileMapControl, this.mCurrentEntries, this.mNewEntries);
				ts.shift(roundZoomInProgress, zoomDir);
			}
		}

		// The collections are swapped, not copied. The old current one becomes the spare and is
		// rebuilt on the next call.
		OffScreenTileEntryCollection temp = this.mCurrentEntries;
		this.mCurrentEntries = this.mNewEntries;
		this.mNewEntries = temp;

		// fire post-update tile list event
		if (mUpdateTileListListener!=null) {
			mUpdateTileListListener.onPostUpdateTileList();
		}			
	}

	public void update(Layer layer) {

	}	


	/**
	 * Get the off-screen dimension and store the values in the input rect
	 * 
	 * @param rect - Output, the rectangle to store the values.
	 */
	private void updateOffscreenDimension(Rectangle rect)
	{
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// This is the tile size in pixels at this zoom offset.
		int mapTileSize = mTileMapControl.getTileSize() * mZoomOffsetMultiple;
		// Using the longer display side makes the bitmap square and the same in both orientations.
		int dimension = Math.max(display.getWidth(), display.getHeight());

		// the number of tiles needed to cover the screen, rounded up to an odd count
		int count = ((dimension -1) / mapTileSize) + 2;
		if(count % 2 == 0)
			count++;

		rect.setTop(0);
		rect.setLeft(0);
		rect.setWidth(count * mapTileSize);
		rect.setHeight(count * mapTileSize);
	}

	private Bitmap getSavedBitmap()
	{
		Bitmap bmp = NBIContextImpl.getCache().getBitmap();
		return bmp;
	}

	private void saveBitmap(Bitmap bitmap)
	{
		// The cache records this instance's hashCode as the bitmap's owner.
		NBIContextImpl.getCache().saveBitmap(bitmap, hashCode());
	}

	/**
	 * True only when the cache owner hash equals this instance's hashCode.
	 */
	public boolean getOwnershipBitmap()
	{
		int chash = NBIContextImpl.getCache().getOwnerHashCode();
		if (hashCode() == chash)
			return true;
		return false;
	}

	public void setOwnershipBitmap()
	{
		NBIContextImpl.getCache().setOwnerHashCode(hashCode());
	}

	private void updateInternalState()
	{
		 // recreate the rectangle when necessary
		updateOffscreenDimension(this.mBitmapRectangle);

		// only the main layer (zoom offset 0) uses the shared cached bitmap
		if(mZoomOffset == 0)
		{
			// get the bitmap cache
			mBitmap = getSavedBitmap();

			// delete the bitmap when the dimension has changed
			if(mBitmap != null)
			{
				// A cached bitmap of another size is dropped here, and a new one is created below.
				if(mBitmap.getWidth() != this.mBitmapRectangle.getWidth() ||
						mBitmap.getHeight() != this.mBitmapRectangle.getHeight())
					mBitmap = null;
			}

			if(mBitmap == null)
			{
				// After an OutOfMemoryError a GC is requested and creation is tried once more. An
				// error from that second attempt propagates to the caller.
				try{
					mBitmap = Bitmap.createBitmap(this.mBitmapRectangle.getWidth(), 
							this.mBitmapRectangle.getHeight(), mTileMapControl.getBitmapConfig());
				}catch(OutOfMemoryError oome){
					System.gc();
				}

				if(mBitmap == null)
				{
					mBitmap = Bitmap.createBitmap(this.mBitmapRectangle.getWidth(), 
							this.mBitmapRectangle.getHeight(), mTileMapControl.getBitmapConfig());
				}

				// Only a newly created bitmap is put into the cache.
				if(mBitmap != null)
					saveBitmap(mBitmap);
			}

		}

		// create new canvas using the new bitmap
		if(mBitmap != null)
			mCanvas = new Canvas(mBitmap);
	}

	/**
	 * Set the hasBlotBitmap member of each OffScreenDimensionTile to true. 
	 * This function also dirties off-screen canvas.
	 */
	public void saveBlitBitmapState()
	{
		this.mCurrentEntries.saveBlitBitmap();
		this.invalidate();
	}

	/**
	 * Checks whether the off-screen tiles contain empty tiles.
	 * @return boolean value indicating whether the off-screen tiles contain empty tiles.
	 */
	public boolean hasEmptyTile()
	{
		boolean rc = false;
		// A positive zoom offset is passed as the POI flag when asking whether a tile needs
		// fetching.
		boolean isPOI = mZoomOffset > 0;
		for(int i = 0; i < this.mCurrentEntries.size(); i++)
		{
			TileEntry te = mCurrentEntries.getTileEntryAt(i);
			if(te.needTileFetched(isPOI))
			{
				rc = true;
				break;
			}
		}
		return rc;
	}

	/**
	 * Set the start tile point of the offscreen buffer(tile coordinates).
	 * @param offScreenStartTileX the start x point
	 * @param offScreenStartTileY	the start y point
	 */
	public void setOffScreenStartTile(int offScreenStartTileX, int offScreenStartTileY) {
		this.mOffScreenStartTileX = offScreenStartTileX;
		this.mOffScreenStartTileY = offScreenStartTileY;
	}

	/**
	 * Set the center point of the off-screen buffer(pixel coordinates).
	 * @param offScreenCenterX the center x point
	 * @param offScreenCenterY the center y point
	 */
	public void setOffScreenCenter(int offScreenCenterX, int offScreenCenterY) {
		this.mOffScreenCenterX = offScreenCenterX;
		this.mOffScreenCenterY = offScreenCenterY;
	}

	/**
	 * Get the center x point of the off-screen buffer
	 * @return the x point
	 */
	public int getOffScreenCenterX() {
		return mOffScreenCenterX;
	}

	/**
	 * Get the center y point of the off-screen buffer
	 * @return the y point
	 */
	public int getOffScreenCenterY() {
		return mOffScreenCenterY;
	}

	/**
	 * Resets the hasBitmap member of all tiles belonging to this offscreen buffer. 
	 * NOTE: A delegator must dirty the offscreen buffer.
	 */
	private void invalidate()
	{
		for(int i = 0; i < this.mCurrentEntries.size(); i++)
		{
			TileEntry te = this.mCurrentEntries.getTileEntryAt(i);
			te.clearBitmapState();
		}
	}

	/**
	 * Clears the bitmap state for the given layer only, leaving other layers' state on each tile.
	 */
	public void invalidateTiles(TileLayer tileLayer) {
		for(int i = 0; i < this.mCurrentEntries.size(); i++)
		{
			TileEntry tileEntry = this.mCurrentEntries.getTileEntryAt(i);
			tileEntry.clearBitmapState(tileLayer);
        }
	}

	public static interface UpdateTileListListener {
		// fired after the off-bitmap is refreshed 
		public void onPostUpdateTileList();
		// fired before the off-bitmap update and/or shift
		public void onPreUpdateTileList();
	}

}
