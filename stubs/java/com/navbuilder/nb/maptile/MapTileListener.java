// Stand-in for the NavBuilder library: callbacks of a map tile handler.
package com.navbuilder.nb.maptile;

import com.navbuilder.nb.NBHandlerListener;

/** Callbacks of a map tile handler; onRequestError gets the tile that failed as the exception's custom data. */
public interface MapTileListener extends NBHandlerListener {
	void onMapTile(MapTileInformation mapTileInformation, MapTileHandler handler);

	/** The source of the base map tiles: type base_map, zoom range and tile size. */
	void onMapUrl(MapTileSourceInformation mapUrl, MapTileHandler handler);

	void onRouteUrl(MapTileSourceInformation routeUrl, MapTileHandler handler);

	void onTrafficUrl(MapTileSourceInformation trafficUrl, MapTileHandler handler);

	void onRouteSelectorUrl(MapTileSourceInformation routeSelectorUrl, MapTileHandler handler);
}
