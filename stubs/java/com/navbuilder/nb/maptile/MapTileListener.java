// Stand-in for the NavBuilder library: callbacks of a map tile handler.
package com.navbuilder.nb.maptile;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;

public interface MapTileListener {
    void onMapTile(MapTileInformation mapTileInformation, MapTileHandler handler);

    /** The source of the base map tiles: type base_map, zoom range and tile size. */
    void onMapUrl(MapTileSourceInformation mapUrl, MapTileHandler handler);

    void onRouteUrl(MapTileSourceInformation routeUrl, MapTileHandler handler);

    void onTrafficUrl(MapTileSourceInformation trafficUrl, MapTileHandler handler);

    void onRouteSelectorUrl(MapTileSourceInformation routeSelectorUrl, MapTileHandler handler);

    void onRequestStart(NBHandler handler);

    void onRequestProgress(int percentage, NBHandler handler);

    void onRequestComplete(NBHandler handler);

    void onRequestCancelled(NBHandler handler);

    void onRequestTimedOut(NBHandler handler);

    /** The exception's custom data is the tile that failed. */
    void onRequestError(NBException exception, NBHandler handler);
}
