/*
 * Creates each kind of map layer with a fixed z-order and default settings, and holds the z-order
 * constants that rank the layers against one another. Each create method passes the result of
 * makeClone on the given config to the new layer, not the config itself. It then sets z-order and
 * visibility, and for tile-backed layers also tile format, resolution, tile type, base flag and
 * caching. Tile layers take a TileLayer as owner, while the pin, incident and location layers take
 * a Layer. Most constants are offsets from MAP_LAYER_ZORDER, so changing it moves all of them
 * except LAYER_OVERLAY_PIN.
 */
package com.alvatec.map.internal.tilemap;

import com.alvatec.common.NBIContext;

public class LayerFactory {
	/******************************************************************** Layers' zorder */

	/**
	 * ZOrder value of the map layer.
	 */
	public static final int MAP_LAYER_ZORDER = 1;
	
	/**
	 * Base zorder offset for internal layers.
	 */
	public static final int LAYER_BASE = MAP_LAYER_ZORDER + 4;

	/**
	 * ZOrder value of the traffic layer.
	 */
	public static final int TRAFFIC_LAYER_ZORDER = MAP_LAYER_ZORDER + 999;

	/**
	 * ZOrder value for the route layer.
	 */
	public static final int ROUTE_LAYER_ZORDER = MAP_LAYER_ZORDER + 1499;

	/**
	 * ZOrder value of the internal overlay layers.
	 */
	public static final int LAYER_OVERLAY = MAP_LAYER_ZORDER + 1999;

	/**
	 * ZOrder value of the internal label layers.
	 */
	public static final int LAYER_OVERLAY_LABELS = MAP_LAYER_ZORDER + 2999;

	/**
	 * ZOrder value for the interactive layer.
	 */
	public static final int INTERACTIVE_LAYER_ZORDER = MAP_LAYER_ZORDER + 4999;
	
	/**
	 * ZOrder value for the POI layer.
	 */
	public static final int POI_TILE_LAYER_ZORDER = MAP_LAYER_ZORDER + 5099;

	/**
	 * ZOrder value for the pin layer manager.
	 */
	public static final int PIN_LAYER_MANAGER_ZORDER = MAP_LAYER_ZORDER + 9999;
	/**
	 * Shares its value with PIN_LAYER_MANAGER_ZORDER: 1 + 9999 = 10000.
	 */
	public static final int LAYER_OVERLAY_POI = PIN_LAYER_MANAGER_ZORDER;
	
	/**
	 * ZOrder value for the incident layer.
	 */
	public static final int INCIDENT_LAYER_ZORDER = MAP_LAYER_ZORDER + 11999;
	
	/**
	 * ZOrder value for the location layer.
	 */
	public static final int LOCATION_LAYER_ZORDER = MAP_LAYER_ZORDER + 12499;
	
	/**
	 * ZOrder value for the pin layer.
	 */
	public static final int PIN_LAYER_ZORDER = MAP_LAYER_ZORDER + 12799;
	/**
	 * A literal rather than an offset, so it stays at 13000 if MAP_LAYER_ZORDER changes; with the
	 * current base it lies between PIN_LAYER_ZORDER (12800) and DEBUG_LAYER_ZORDER (19900).
	 */
	public static final int LAYER_OVERLAY_PIN = 13000;

	/**
	 * ZOrder value of the debug layer.
	 */
	public static final int DEBUG_LAYER_ZORDER = MAP_LAYER_ZORDER + 19899;

	/**
	 * ZOrder value of the zoombuttons layer.
	 */
	public static final int ZOOM_LAYER_ZORDER = MAP_LAYER_ZORDER + 19999;
	
	/******************************************************************** Creation */
	
	/**
	 * Creates the map layer for the tile map control.
	 */
	public static TileLayer createMapLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig mapLayerConfig) {
		TileLayer layer = new TileLayer(nbiContext, name, tileMapControl, (TileLayerConfig) mapLayerConfig.makeClone());
		// The lowest z-order value in this class, 1.
		layer.setZOrder(MAP_LAYER_ZORDER);
		layer.setVisible(true);
		layer.setTileFormat(TileMapConstant.TILE_FORMAT_PNG);
		layer.setTileResolution(TileMapConstant.TILE_RESOLUTION_HIGH);
		layer.setTileType(TileMapConstant.TILE_TYPE_MAP);
		// The only create method here that sets the base-layer flag to true; the others set it to
		// false or leave it unset.
		layer.setBaseLayer(true);
		// Map tiles are cached, unlike the traffic and route tiles below.
		layer.setCacheTile(true);

		return layer;
	}

	public static TileLayer createTrafficLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig trafficLayerConfig) {
		TileLayer layer = new TileLayer(nbiContext, name, tileMapControl, (TileLayerConfig) trafficLayerConfig.makeClone());
		layer.setZOrder(TRAFFIC_LAYER_ZORDER);
		// Starts hidden, so the caller must make it visible before traffic tiles show; it takes
		// z-order 1000 and does not cache tiles.
		layer.setVisible(false);
		layer.setTileFormat(TileMapConstant.TILE_FORMAT_PNG);
		layer.setTileResolution(TileMapConstant.TILE_RESOLUTION_HIGH);
		layer.setTileType(TileMapConstant.TILE_TYPE_TRAFFIC);
		layer.setBaseLayer(false);
		layer.setCacheTile(false);
		return layer;
	}
	
	public static DebugLayer createDebugLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig debugLayerConfig) {
		// Only z-order and visibility are set here; tile format, type and caching keep whatever
		// DebugLayer sets itself.
		DebugLayer layer = new DebugLayer(nbiContext, name, tileMapControl, (TileLayerConfig) debugLayerConfig.makeClone());
		layer.setZOrder(DEBUG_LAYER_ZORDER);
		layer.setVisible(true);
		return layer;
	}

	public static InteractiveLayer createInteractiveLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig interactiveLayerConfig) {
		InteractiveLayer layer = new InteractiveLayer(nbiContext, name, tileMapControl, (TileLayerConfig) interactiveLayerConfig.makeClone());
		// Visibility is not set here, so it keeps the InteractiveLayer default.
		layer.setZOrder(INTERACTIVE_LAYER_ZORDER);
		return layer;
	}

	public static ZoomLayer createZoomLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig zoomLayerConfig) {
		ZoomLayer layer = new ZoomLayer(nbiContext, name, tileMapControl, (TileLayerConfig) zoomLayerConfig.makeClone());
		layer.setZOrder(ZOOM_LAYER_ZORDER);
		// The button flags come from the config passed in, not from the clone given to the layer.
		layer.setZoomButtonsEnable(zoomLayerConfig.getZoomButtons());
		layer.setTrafficButtonEnable(zoomLayerConfig.getTrafficButton());
		// Starts hidden even when the config enables the zoom or traffic buttons.
		layer.setVisible(false);
		return layer;
	}

	public static RouteLayer createRouteLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig routeLayerConfig) {
		RouteLayer layer = new RouteLayer(nbiContext, name, tileMapControl, (TileLayerConfig) routeLayerConfig.makeClone());
		// Z-order 1500 lies between the traffic layer (1000) and LAYER_OVERLAY (2000).
		layer.setZOrder(ROUTE_LAYER_ZORDER);
		layer.setVisible(false);
		layer.setTileFormat(TileMapConstant.TILE_FORMAT_PNG);
		layer.setTileResolution(TileMapConstant.TILE_RESOLUTION_HIGH); 
		layer.setTileType(TileMapConstant.TILE_TYPE_ROUTE);
		layer.setBaseLayer(false);
		layer.setCacheTile(false);
		return layer;
	}

	public static TileLayer createCustomTileLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig customTileLayerConfig, int zOrder) {
		// Only z-order, visibility and caching are set; tile format, resolution, type and base
		// flag keep the TileLayer defaults. For example, passing LAYER_OVERLAY gives 2000, between
		// the route layer (1500) and the interactive layer (5000).
		TileLayer layer = new TileLayer(nbiContext, name, tileMapControl, (TileLayerConfig) customTileLayerConfig.makeClone());
		layer.setZOrder(zOrder);
		layer.setVisible(true);
		layer.setCacheTile(true);
		return layer;
	}

	public static PinLayerManager createPinLayerManager(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig pinLayerManagerConfig) {
		PinLayerManager layer = new PinLayerManager(nbiContext, name, tileMapControl, (TileLayerConfig) pinLayerManagerConfig.makeClone());
		// Z-order 10000, equal to LAYER_OVERLAY_POI.
		layer.setZOrder(PIN_LAYER_MANAGER_ZORDER);
		layer.setVisible(true);
		return layer;
	}
	
	public static POITileLayer createPOITileLayer(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig poiTileLayerConfig, int zOrder) {
		// The caller supplies the z-order, for example POI_TILE_LAYER_ZORDER (5100); tiles are of
		// the automatic-pin type and are cached.
		POITileLayer layer = new POITileLayer(nbiContext, name, tileMapControl, (TileLayerConfig) poiTileLayerConfig.makeClone());
		layer.setZOrder(zOrder);
		layer.setVisible(true);
		layer.setTileFormat(TileMapConstant.TILE_FORMAT_PNG);
		layer.setTileResolution(TileMapConstant.TILE_RESOLUTION_HIGH);
		layer.setTileType(TileMapConstant.TILE_TYPE_AUTOMATIC_PIN);
		layer.setBaseLayer(false);
		layer.setCacheTile(true);
		return layer;
	}

	public static PinLayer createPinLayer(NBIContext nbiContext, String name, Layer layerManager, TileLayerConfig pinLayerConfig) {
		PinLayer layer = new PinLayer(nbiContext, name, layerManager, (TileLayerConfig) pinLayerConfig.makeClone());
		// Z-order 12800, the highest of the pin-related constants.
		layer.setZOrder(PIN_LAYER_ZORDER);
		layer.setVisible(true);
		return layer;
	}
	
	public static TrafficIncidentLayer createTrafficIncidentLayer(NBIContext nbiContext, String name, Layer layerManager, TileLayerConfig incidentLayerConfig) {
		TrafficIncidentLayer layer = new TrafficIncidentLayer(nbiContext, name, layerManager, (TileLayerConfig) incidentLayerConfig.makeClone());
		// Z-order 12000; starts hidden, like the traffic layer.
		layer.setZOrder(INCIDENT_LAYER_ZORDER);
		layer.setVisible(false);
		return layer;
	}

	public static LocationLayer createLocationLayer(NBIContext nbiContext, String name, Layer layerManager, TileLayerConfig locationLayerConfig) {
		// LocationLayer.draw casts its owner to PinLayerManager, so layerManager must be a
		// PinLayerManager or drawing throws a ClassCastException.
		LocationLayer layer = new LocationLayer(nbiContext, name, layerManager, (TileLayerConfig) locationLayerConfig.makeClone());
		layer.setZOrder(LOCATION_LAYER_ZORDER);
		// LocationLayer.setVisible also looks up the SensorManager through the context and
		// registers the orientation listener only when the direction arrow is shown, so the
		// context must already be available here.
		layer.setVisible(true);
		return layer;
	}

	public static PinLayer createCustomPinLayer(NBIContext nbiContext, String name, Layer layerManager, TileLayerConfig customPinLayerConfig, int zOrder) {
		PinLayer layer = new PinLayer(nbiContext, name, layerManager, (TileLayerConfig) customPinLayerConfig.makeClone());
		// Same as createPinLayer except that the caller chooses the z-order instead of
		// PIN_LAYER_ZORDER.
		layer.setZOrder(zOrder);
		layer.setVisible(true);
		return layer;
	}
}
