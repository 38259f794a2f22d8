/*
 * Shared constants for the tile map: tile sizes, view and tile types, zoom bounds, tile formats
 * and resolutions, traffic limits and coordinate bounds.
 */
package com.alvatec.map.internal.tilemap;

public class TileMapConstant {

	//tile size
	public static final int TILE_SIZE_SMALL 	= 64;
	public static final int TILE_SIZE_MEDIUM 	= 128;
	/**
	 * Each size doubles the one before: 64, 128, 256.
	 */
	public static final int TILE_SIZE_LARGE	= 256;
	
	//tile view type
	public static final int VIEW_MAP	 		 	= 1;
	public static final int VIEW_SATELLITE 	= 2;
	/**
	 * The view types 1, 2 and 4 are each a distinct single bit.
	 */
	public static final int VIEW_HYBRID 		= 4;

	//tile types
	public static final String TILE_TYPE_NONE			   = "none";
	public static final String TILE_TYPE_MAP 			   = "base_map";
	public static final String TILE_TYPE_TRAFFIC 		   = "traffic";
	public static final String TILE_TYPE_ROUTE 		       = "route";
	public static final String TILE_TYPE_SATELLITE 		   = "satellite";
	public static final String TILE_TYPE_SATELLITE_HYBRID  = "hybrid";
	public static final String TILE_TYPE_CUSTOM_BASE_MAP	   = "custom_base_map";
	public static final String TILE_TYPE_CUSTOM_OVERLAY_MAP = "custom_overlay_map";
	public static final String TILE_TYPE_AUTOMATIC_PIN 	   =  "auto_pin";
	//Background Color
	public  static final int MAP_BACKGROUND_COLOR = 0xffded6d5;
	
	//Map Constant
	public static final int MAP_ZOOM_VIEW_LOCATION = 15;
	//zoom levels do not change
	public static final int MAP_ZOOM_NO_CHANGE = 0;
	/**
	 * Same value as TileMapDefault.ZOOM_LEVEL, but written as a separate literal, so changing one
	 * does not change the other.
	 */
	public static final int MAP_ZOOM_VIEW_DEFAULT = 6;//ZOOM_LEVEL
	public static final int MAP_ZOOM_MAX = 19;
	/**
	 * TileMapDefault takes its minimum and maximum zoom from these two, giving the range 1 to 19
	 * inclusive.
	 */
	public static final int MAP_ZOOM_MIN = 1;
	
	//Scaling factor 
	public static final double OFF_SCREEN_COEFFICIENT = 1.00d;
	public static final double SCREEN_FULL_CRITERIA = 0.9d;
	
	//Tile Formats
	public static final String TILE_FORMAT_PNG = "png";
	public static final String TILE_FORMAT_GIF = "gif";
	public static final String TILE_FORMAT_JPG = "jpg";
	
	//Tile Resolutions
	public static final String TILE_RESOLUTION_LOW  = "96";
	/**
	 * Resolutions, like formats, are strings, so they compare as text rather than as numbers.
	 */
	public static final String TILE_RESOLUTION_HIGH = "192";	
	
	/**
	 * Lies inside the 1 to 19 zoom range defined above.
	 */
	public static final int MIN_ZOOM_LEVEL_TRAFFIC_ALLOWED = 8;
	
	public static final int TRAFFIC_TIME_OUT = 300000 ;// default time out 5 min

	public static final double MAX_LONGITUDE = 180d;
	public static final double MIN_LONGITUDE = -180d;
	public static final double MAX_LATITUDE =   90d;
	/**
	 * Longitude and latitude bounds in degrees.
	 */
	public static final double MIN_LATITUDE = -90d;
}
