package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Hashtable;

import junit.framework.Assert;

/**
 * Reuses already rendered tiles by moving them inside the offscreen bitmap from their slots in
 * mFrom to their slots in mTo.
 */
public class TileShifter {

	private static String TAG = "TileShifter";
	private TileMapControl mLayer;
	private OffScreenTileEntryCollection mFrom;
	private OffScreenTileEntryCollection mTo;
	private Hashtable<String, Integer> mToKeys;
	private TileOrderList mTileOrderList;
	private OffScreenState mOffScreen;
	private Rect mRectScratch1;
	private Rect mRectScratch2;
	private Paint mPaint;
	private int mDirection;
	
	public TileShifter(OffScreenState offscreen, TileMapControl layer, 
			OffScreenTileEntryCollection from, OffScreenTileEntryCollection to) {
		
		mLayer = layer;
		mFrom = from;
		mTo = to;
		mOffScreen = offscreen;
		mRectScratch1 = new Rect();
		mRectScratch2 = new Rect();
		mPaint = new Paint();
	}
	
	/**
	 * When the sizes differ nothing is done, not even background clearing.
	 */
	public void shift(boolean clearBackground, int direction) {

		// Both collections must have the same size
		if (mFrom.size() != mTo.size())
			return;
		
		mDirection = direction;
		// Each step needs the previous one: the key index feeds the order list, which drives the
		// copies. The background is painted last so it fills only slots still without a bitmap.
		buildHashIndex();
		buildTileOrderList();
		shiftTiles();
		clearCycles();
		if (clearBackground)
			clearBackground();
	}
	
	private void buildHashIndex() {
		
		// If two entries share a key, the later index overwrites the earlier one.
		mToKeys = new Hashtable<String, Integer>();
		for (int i = 0; i < mTo.size(); i++) {
			TileEntry te = mTo.getTileEntryAt(i);
			String key = te.key();
			Integer to = new Integer(i);
			mToKeys.put(key, to);
		}
	}
	
	/*
	 * If a tile does not have a bitmap, it can be safely ignored.  The reason for this
	 * is:
	 * 
	 * 1. No shift required since tile initially had no bitmap (tile flip)
	 * 2. No shift required because tile is leaving
	 * 3. The tile is outside of critical image area.  This tile will be handled by 
	 *    clearBackground().
	 * 
	 * Tiles whose key is not in mToKeys are skipped as well.
	 */
	private void processTileEntry(TileEntry te, int index, TileOrderList tol) {
		
		if (te.hasBitmap()) {
			String key = te.key();
			Integer to = mToKeys.get(key);
			if (to != null) {
				// A move that would close a cycle is not queued. The entry is flagged instead, and
				// the check runs only when the map transform asks for it.
				if (mLayer.getMapTransform().needCycleCheck() && tol.hasCycle(index, to)) {
					te.setCycle(true);
				} else
					mTileOrderList.add(index, to);
			}
		}
	}
	
	private void buildTileOrderList() {
		
		mTileOrderList = new TileOrderList();
		/*
		 * When direction == 1 the from list is processed from the last entry to the first,
		 * otherwise from the first to the last.  This reduces the number of redraws due to cycles.
		 */
		if (mDirection == 1) {
			// Direction 1 walks mFrom from the last entry to the first.
			for (int index = mFrom.size() - 1; index >= 0; index--) {
				TileEntry te = mFrom.getTileEntryAt(index);
				processTileEntry(te, index, mTileOrderList);
			}
		} else {
			for (int index = 0; index < mFrom.size(); index++) {
				TileEntry te = mFrom.getTileEntryAt(index);
				processTileEntry(te, index, mTileOrderList);
			}
		}
	}
	
	private void shiftTiles() {
		
		Enumeration<TileOrderList.Node> orderList = mTileOrderList.orderList();
		while (orderList.hasMoreElements()) {
			TileOrderList.Node node = orderList.nextElement();
			TileEntry fte = mFrom.getTileEntryAt(node.from);
			TileEntry tte = mTo.getTileEntryAt(node.to);
			copyTile(fte, tte);
			// When the indexes match, only the bitmap state is copied and nothing is drawn.
			if (node.from != node.to)
				paintTile(fte, tte);
		}
	}
	
	private void clearCycles() {
		
		for (int i = 0; i < mTo.size(); i++) {
			TileEntry te = mTo.getTileEntryAt(i);
			if (te.hasCycle())
				te.clearBitmapState();
		}
	}
	
	private void copyTile(TileEntry fte, TileEntry tte) {

		// This holds because processTileEntry queues only entries that have a bitmap.
		Assert.assertTrue(fte.hasBitmap());
		tte.copyBitmapState(fte);
	}
	
	private void paintTile(TileEntry fte, TileEntry tte) {

		Canvas canvas = mOffScreen.getCanvas();
		Bitmap bitmap = mOffScreen.getBitmap();
		// Without an offscreen bitmap or canvas the state is still copied, but no pixels move.
		if (bitmap == null || canvas == null)
			return;
		mRectScratch1.set(fte.getOffScreenX(), fte.getOffScreenY(), 
			fte.getOffScreenX() + fte.getTileSize(), fte.getOffScreenY() + fte.getTileSize());
		mRectScratch2.set(tte.getOffScreenX(), tte.getOffScreenY(), 
			tte.getOffScreenX() + tte.getTileSize(), tte.getOffScreenY() + tte.getTileSize());
		// Source and target rectangles lie in the same offscreen bitmap, so the move order decides
		// which region is read before it is overwritten.
		canvas.drawBitmap(bitmap, mRectScratch1, mRectScratch2, null);
	}
	
	private void clearBackground() {

		Bitmap backgroundTile = mLayer.getBackgroundTile();
		Canvas canvas = mOffScreen.getCanvas();
		// Without a canvas no empty slot gets painted.
		if (canvas == null)
			return;
		/*
		 * The 'to' collection contains the critical image area.  Only the tiles
		 * without a bitmap need to be drawn.
		 */
		for (int i = 0; i < mTo.size(); i++) {
			
			TileEntry te = mTo.getTileEntryAt(i);
			if (!te.hasBitmap()) {
				// With no background tile, the empty slot is filled with plain white.
				if (backgroundTile == null) {
					mPaint.setColor(Color.WHITE);
					canvas.drawRect(
						te.getOffScreenX(), 			te.getOffScreenY(), 
						te.getOffScreenX() + te.getTileSize(), 	te.getOffScreenY() + te.getTileSize(), 
						mPaint);
					
				} else
					drawBackgroundTile(canvas, te.getOffScreenX(), te.getOffScreenY(), te.getTileSize(), backgroundTile);
			}
		}
	}
	
	private void drawBackgroundTile(Canvas canvas, int x, int y, int tilesize, Bitmap backgroundTile) {

		int tw = backgroundTile.getWidth();
		int th = backgroundTile.getHeight();
		int xmax = x + tilesize;
		int ymax = y + tilesize;
		// Repeats the background image across the square. The last row or column may overrun, e.g.
		// tilesize 256 with width 100 draws at x, x+100 and x+200, reaching x+300.
		for (int i = x; i < xmax; i += tw)
			for (int j = y; j < ymax; j += th)
				canvas.drawBitmap(backgroundTile, i, j, null);
	}
}
