package com.alvatec.map.internal.tilemap;

import com.alvatec.common.data.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Grid of TileEntry objects kept two ways: as a column-by-column list and as a table from tile key
 * to entries. A key maps to a list because wrapped indices can repeat a tile.
 */
public class OffScreenTileEntryCollection {

	// a vector of items
	private Vector<TileEntry> mTileList;		
	/**
	 * Grows by the list size + 1 on every update, so each update hands out higher priority values
	 * than the one before.
	 */
	private int lastUsedTilePri;
	private Hashtable<String, List<TileEntry>> mTileTable;

	private int mZoomOffset = 0;
	private int mZoomOffsetMultiple = 1;

	public OffScreenTileEntryCollection()
	{
		 this.clear();
	}

	public void setZoomOffset(int zoomOffset)
	{
		this.mZoomOffset = zoomOffset;
		this.mZoomOffsetMultiple = 1 << zoomOffset;
	}

	public void destroy()
	{		
		this.mTileTable = null;
		this.mTileList = null;
	}
	
	public void clear()
	{
		// init tile entry list and table
		this.mTileList = new Vector<TileEntry>();
		this.mTileTable = new Hashtable<String, List<TileEntry>>();
		this.lastUsedTilePri = 0;
	}

	public int size()
	{
		return this.mTileList.size();
	}

	public TileEntry getTileEntryAt(int index)
	{
		return this.mTileList.elementAt(index);
	}

	public List<TileEntry> getTileEntryAt(String key)
	{
		return this.mTileTable.get(key);
	}

	/**
	 * @param offScreenRect - the offscreen rectangle
	 * @param startTileIndexByX - the tile index of the upper left corner
	 * @param startTileIndexByY - the tile index of the upper left corner
	 * @param offScreenCenterX - the pixel center of the offscreen
	 * @param offScreenCenterY - the pixel center of the offscreen
	 */
	public void updateTileList(TileMapControl tileMapControl, Rectangle offScreenRect, int startTileIndexByX, int startTileIndexByY, int offScreenCenterX, int offScreenCenterY)
	{
		// The tile zoom is lowered by the offset while the tile size is scaled by 2^offset. For
		// example, at zoom 12 with offset 1, zoom 11 tiles are drawn at 512 px from a 256 px base.
		int tileZoomLevel = tileMapControl.getZoomLevel() - this.mZoomOffset;
		int tileSize = tileMapControl.getTileSize() * this.mZoomOffsetMultiple;
		// Integer division means any remainder of the rectangle gets no tile.
		int tilesCountByX = offScreenRect.getWidth() / tileSize;
		int tilesCountByY = offScreenRect.getHeight() / tileSize;
		int endTileIndexByX = startTileIndexByX + tilesCountByX;
		int endTileIndexByY = startTileIndexByY + tilesCountByY;
		int mapSizeInTiles = 1 << tileZoomLevel;
		TileEntry tileEntry = null;

		List<TileEntry> tileEntryList = null;
		this.mTileTable.clear();
		// reuse tile entry list if possible
		if(this.mTileList.size() != tilesCountByX * tilesCountByY){
			mTileList.removeAllElements();
		}else{
			for(int i=0; i<this.mTileList.size();i++){
				tileEntry = this.mTileList.elementAt(i);
				tileEntry.resetTile();
			}
		}

		int maxTilePriority = 0;

		int tileIndex = 0;
		// The x index drives the outer loop, so list index = (i - startX) * tilesCountByY + (j -
		// startY).
		for(int i=startTileIndexByX; i < endTileIndexByX;i++){
			for(int j=startTileIndexByY; j < endTileIndexByY;j++){
				
				if(mTileList.size() > tileIndex){
					tileEntry = this.mTileList.elementAt(tileIndex);
				}else{
					tileEntry = new TileEntry(tileMapControl);
					this.mTileList.addElement(tileEntry);
				}

				tileEntry.setTz(tileZoomLevel);
				// wrap tile indices into the world map range
				tileEntry.setTx(i % mapSizeInTiles < 0 ? i % mapSizeInTiles + mapSizeInTiles : i % mapSizeInTiles);
				tileEntry.setTy(j % mapSizeInTiles < 0 ? j % mapSizeInTiles + mapSizeInTiles : j % mapSizeInTiles);
				tileEntry.setTileSize(tileSize);
				tileEntry.setOffScreenX((i - startTileIndexByX) * tileSize);
				tileEntry.setOffScreenY((j - startTileIndexByY) * tileSize);

				// The raw priority is the squared pixel distance from the tile center to the
				// off-screen center. It is rescaled in updateTilesPriority.
				int tilePriority = this.getTilePriority(offScreenCenterX, offScreenCenterY, tileEntry.getOffScreenX() + tileSize / 2, tileEntry.getOffScreenY() + tileSize / 2);
				tileEntry.setPriority(tilePriority);
				maxTilePriority = Math.max(tileEntry.getPriority(), maxTilePriority);
				tileIndex++;

				// put tile entry into table
				tileEntryList = this.mTileTable.get(tileEntry.key());
				if (tileEntryList == null) {
					tileEntryList = new ArrayList<TileEntry>();
				}
				tileEntryList.add(tileEntry);
				this.mTileTable.put(tileEntry.key(), tileEntryList);
			}
		}

		DebugFormatter.log("updateTileList", "");

		// Update priorities of newly added tiles that decrease with the 
		// distance from the center point.
		updateTilesPriority(maxTilePriority);

		// Update the indices of newly added tiles.
		updateTilesIndex();
	}

	/**
	 * Update priorities of newly added tiles that decrease with the 
	 * distance from the center point.
	 *  
	 * @param maxTilePriority - the highest priority among the tiles.
	 */
	private void updateTilesPriority(int maxTilePriority)
	{
		TileEntry tileEntry = null;
		int tileListSize = this.mTileList.size();
		if(tileListSize == 0)
			return;
		// For example, 25 tiles with a maximum of 524288 give pricoef 20971. The center tile keeps
		// lastUsedTilePri, and a corner tile gets lastUsedTilePri - 25.
		int pricoef = maxTilePriority / tileListSize;
		this.lastUsedTilePri += tileListSize + 1;
		for(int i = 0; i < this.mTileList.size(); i++)
		{
			tileEntry = this.mTileList.elementAt(i);
			tileEntry.setPriority(this.lastUsedTilePri - (tileEntry.getPriority() / pricoef));
		}
	}

	/**
	 * Update the index of the new tiles to indicate their position in the 
	 * array, which is required for the bitmap saving operation. 
	 */
	private void updateTilesIndex()
	{
		TileEntry tileEntry = null;		
		for(int i = 0; i < this.mTileList.size(); i++)
		{
			tileEntry = this.mTileList.elementAt(i);
			// After this, each entry's index equals its position in mTileList.
			tileEntry.setIndex(i);
			DebugFormatter.log("updateTileList", tileEntry);
		}
	}	

	/**
	 * Get the tile priority. The smaller the difference is between the centerX
	 * and tilecenterX, then the bigger priority the tile is.  
	 */
	private int getTilePriority(int centerX, int centerY, int tilecenterX, int tilecenterY)
	{
		// The tile priority is the distance between the center point of the tile and the center point of the map. 
		return (centerX - tilecenterX) * (centerX - tilecenterX) + (centerY - tilecenterY) * (centerY - tilecenterY);
	}

	/**
	 * Set the hasBlitBitmap member of each collection element to true. 
	 */
	public void saveBlitBitmap()
	{
		for(int i = 0; i < this.mTileList.size(); i++)
		{
			TileEntry tileEntry = this.mTileList.elementAt(i);
			tileEntry.setHasBlitBitmap(true);
		}
	}

	/**
	 * Get the tiles that still need to be fetched for the given layer.
	 */
	public Vector<TileEntry> getTilesForFetch(final TileLayer layer)
	{
		Vector<TileEntry> neededTiles = new Vector<TileEntry>();
		// Walks the table, so every entry under a shared key is returned, in Hashtable order
		// rather than grid order.
		Collection<List<TileEntry>> tiles = mTileTable.values();
		for (List<TileEntry> tileEntryList : tiles) {
			if (tileEntryList != null && tileEntryList.size()>0) {
				for (TileEntry tileEntry : tileEntryList) {
					if (tileEntry != null && tileEntry.needTileFetched(layer)) {
						neededTiles.addElement(tileEntry);
					}
				}
			}
		}
		return neededTiles;
	}

	public Vector<TileEntry> getTiles()
	{
		// Returns the live list, not a copy.
		return this.mTileList;
	}
}
