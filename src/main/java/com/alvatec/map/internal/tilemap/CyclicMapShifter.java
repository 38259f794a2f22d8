/*
 * Reuses already-rendered tile pixels by copying regions within a shared off-screen bitmap between
 * tile slots that have the same key. shift must run collectSourceKeyTiles first, because
 * processDestTiles reads the key-to-indices map it builds. For the first N destination slots,
 * where N is the number of distinct source keys, a matching source slot is copied. Later
 * destination slots copy from a destination slot already painted for the same key.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyclicMapShifter
{
	private OffScreenTileEntryCollection mSourceTiles;

	private Map<String, List<Integer>> mSourceUniqueKeys;

	private OffScreenTileEntryCollection mDestTiles;

	private OffScreenState mOffScreenState;

	private Rect mRectScratchFrom;

	private Rect mRectScratchTo;

	/**
	 * Constructor of CyclicMapShifter.
	 * 
	 * @param offScreenState OffScreenState object
	 * @param source OffScreenTileEntryCollection object
	 * @param target OffScreenTileEntryCollection object
	 */
	public CyclicMapShifter(OffScreenState offScreenState,
			OffScreenTileEntryCollection source,
			OffScreenTileEntryCollection target)
	{
		mOffScreenState = offScreenState;
		mSourceTiles = source;
		mDestTiles = target;
		mRectScratchFrom = new Rect();
		mRectScratchTo = new Rect();
	}

	/**
	 * Shift source tiles to target.
	 */
	public void shift()
	{
		// Rebuilds the source key map on every shift, so changes to the source collection between
		// calls are picked up.
		collectSourceKeyTiles();
		processDestTiles();
	}

	private void processDestTiles()
	{
		// For example, source keys A, A, B give 2 distinct keys. Destinations 0 and 1 then draw
		// from source slots, and destinations 2 and later draw from earlier destinations.
		int sourceUniqueKeyCounte = mSourceUniqueKeys.keySet().size();
		// Maps each key to the destination index most recently painted for it; it is local, so it
		// resets on each shift.
		Map<String, Integer> mDestUniqueKeys = new HashMap<String, Integer>();
		for (int i = 0; i < mDestTiles.size(); i++)
		{
			TileEntry toTile = mDestTiles.getTileEntryAt(i);
			String key = toTile.key();
			if (i < sourceUniqueKeyCounte)
			{
				List<Integer> tiles = mSourceUniqueKeys.get(key);
				if (tiles == null)
				{
					// A destination whose key is absent from the source is left unpainted.
					continue;
				}
				for (Integer tileID : tiles)
				{
					// Skips a source index equal to this destination's index, or equal to any
					// destination index already recorded. Only the first remaining candidate is
					// copied.
					if (tileID.intValue() != i
							&& !mDestUniqueKeys.values().contains(tileID))
					{
						TileEntry fromTile = mSourceTiles
								.getTileEntryAt(tileID.intValue());
						paintTile(fromTile, mDestTiles.getTileEntryAt(i));
						mDestUniqueKeys.put(key, i);
						break;
					}
				}
			}
			else
			{
				// Keys never painted in the first range are left untouched here too.
				if (mDestUniqueKeys.containsKey(key))
				{
					paintTile(mDestTiles.getTileEntryAt(mDestUniqueKeys
							.get(key)), mDestTiles.getTileEntryAt(i));
				}
			}
		}
	}

	private void collectSourceKeyTiles()
	{
		mSourceUniqueKeys = new HashMap<String, List<Integer>>();
		for (int i = 0; i < mSourceTiles.size(); i++)
		{
			TileEntry fromTile = mSourceTiles.getTileEntryAt(i);
			String key = fromTile.key();
			List<Integer> tiles = mSourceUniqueKeys.get(key);
			if (tiles == null)
			{
				tiles = new ArrayList<Integer>();
			}
			// Indices are appended in ascending order, so each key's list runs from lowest slot to
			// highest.
			tiles.add(new Integer(i));
			mSourceUniqueKeys.put(key, tiles);
		}
	}

	/*
	 * Copies screen content within the specified rectangle area. This function
	 * goes hand and hand with offset happen when user drags the map cyclically.
	 * By not requesting a new map, we reuse screen content here.
	 */
	private void paintTile(TileEntry fromTile, TileEntry toTile)
	{
		Canvas canvas = mOffScreenState.getCanvas();
		Bitmap offScreenBitmap = mOffScreenState.getBitmap();

		// Does nothing when the off-screen bitmap or its canvas is not available.
		if (offScreenBitmap != null && canvas != null)
		{
			// Both regions are squares of the tile's size, placed at its off-screen coordinates.
			mRectScratchFrom.set(fromTile.getOffScreenX(), fromTile
					.getOffScreenY(), fromTile.getOffScreenX()
					+ fromTile.getTileSize(), fromTile.getOffScreenY()
					+ fromTile.getTileSize());
			mRectScratchTo.set(toTile.getOffScreenX(),
					toTile.getOffScreenY(), toTile.getOffScreenX()
							+ toTile.getTileSize(), toTile.getOffScreenY()
							+ toTile.getTileSize());

			// Reads from the off-screen bitmap and draws through the off-screen state's canvas,
			// moving pixels between tile positions.
			canvas.drawBitmap(offScreenBitmap, mRectScratchFrom,
					mRectScratchTo, null);
		}
	}
}
