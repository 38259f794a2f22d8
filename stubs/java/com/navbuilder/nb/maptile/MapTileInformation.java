// Stand-in for the NavBuilder library: a map tile with its image bytes.
package com.navbuilder.nb.maptile;

public class MapTileInformation {
	private final MapTile mMapTile;
	private final byte[] mTile;

	public MapTileInformation(MapTile mapTile, byte[] tile) {
		mMapTile = mapTile;
		mTile = tile;
	}

	/** @return the very tile that was requested */
	public MapTile getMapTile() {
		return mMapTile;
	}

	/** @return the image bytes (PNG or JPEG); empty when there is no content */
	public byte[] getTile() {
		return mTile;
	}
}
