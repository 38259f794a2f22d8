/*
 * Most defaults reuse TileMapConstant values and follow any change made there, while ZOOM_LEVEL
 * and the booleans are literals of their own.
 */
package com.alvatec.map.internal.tilemap;

/**
 * Defaults for MapControl configured parameters.
 */
public class TileMapDefault {
    public static final int ZOOM_LEVEL = 6;
    public static final int VIEW_TYPE = TileMapConstant.VIEW_MAP;
    public static final int MINIMUM_ZOOM_LEVEL = TileMapConstant.MAP_ZOOM_MIN;
    public static final int MAXIMUM_ZOOM_LEVEL = TileMapConstant.MAP_ZOOM_MAX;
    public static final boolean ENABLE_ZOOM_BUTTONS = false;
    public static final boolean ENABLE_TRAFFIC_BUTTON = false;
    public static final boolean SHOW_UNCERTAINTY_RADIUS = true;
    public static final boolean FORCE_256 = false;
}
