// Stand-in for the NavBuilder library: the tiles of one map tile request.
package com.navbuilder.nb.maptile;

import java.util.Vector;

public class MapTileParameters {
	private final Vector<MapTile> mTiles = new Vector<MapTile>();

	public void addRequestTile(MapTile tile) {
		mTiles.add(tile);
	}

	public Vector<MapTile> getRequestTiles() {
		return mTiles;
	}
}
