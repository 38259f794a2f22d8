// Stand-in for the NavBuilder library: requests map tiles; getHandler gives the stand-in server's handler.
package com.navbuilder.nb.maptile;

import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.network.HttpConnectionHandler;

import java.util.Vector;

public abstract class MapTileHandler implements NBHandler {

	public static MapTileHandler getHandler(MapTileListener listener, HttpConnectionHandler connection,
			NBContext context) {
		return new LocalMapTileHandler(listener);
	}

	/**
	 * Requests the tiles; each arrives through the listener's onMapTile (or onRequestError).
	 *
	 * @return the tiles that are at hand at once
	 */
	public abstract Vector<MapTileInformation> startRequest(MapTileParameters parameters) throws NBException;

	public abstract boolean areTilesCached(Vector<MapTile> mapTiles);

	/** @return the cached image bytes of the tile, or null */
	public abstract Object getTile(MapTile mapTile);

	public abstract void putTile(MapTile mapTile, Object mapTileImage);

	public abstract boolean removeTile(MapTile mapTile);

	public abstract void clear(boolean clearPersistent);
}
