/*
 * Loads bitmaps and localized strings from a packaged resource archive through an Unpacker. The
 * bitmap cache is static: the first Resource constructed creates it and prefetches every image
 * into it, and all later instances share it. Each instance still builds its own Unpacker and reads
 * its own string table once, at construction, from a locale-specific file. getImage checks the
 * shared cache first and asks the Unpacker only on a miss, caching any image it finds.
 */
package com.alvatec.map.internal.resource;

import android.graphics.Bitmap;

import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.util.Unpacker;

import java.util.Hashtable;

public class Resource
{
	// pin image 
	public final static String PIN_START_FLAG = "start_flag.png";
	public final static String PIN_DESTINATION_FLAG = "destination_flag.png";
	public final static String PIN_TRAFFIC_MINOR = "traffic_minor.png";
	public final static String PIN_TRAFFIC_MAJOR = "traffic_major.png";
	public final static String PIN_TRAFFIC_SEVERE = "traffic_severe.png";
	public final static String PIN_BLUE = "pin_blue.png";
	public final static String PIN_RED = "pin_red.png";
	public final static String PIN_GREEN = "pin_green.png";
	public final static String PIN_ORANGE = "pin_premium.png";
	public final static String PIN_YELLOW = "pin_yellow.png";
	
	public final static String PIN_CUSTOM = "empty_pin.png";
	public final static String PIN_DRAG = "pin_drag.png"; 
	
	// bubble image 
	public final static String BUBBLE_POINT = "bubble_point.png";
	public final static String BUBBLE_LEFT = "bubble_left.png";
	public final static String BUBBLE_RIGHT = "bubble_right.png";	
	public final static String BUBBLE_STRIP = "bubble_strip.png";
	public final static String BUBBLE_ARROW = "map_bubble_arrow.png";		
	
	// button images
	public final static String ZOOM_IN_ENABLED = "zoomin.png";
	public final static String ZOOM_IN_DISABLED = "zoomin_disabled.png";
	public final static String ZOOM_IN_PRESSED = "zoomin_hot.png";
	public final static String ZOOM_OUT_ENABLED = "zoomout.png";
	public final static String ZOOM_OUT_DISABLED = "zoomout_disabled.png";
	public final static String ZOOM_OUT_PRESSED = "zoomout_hot.png";
	public final static String TRAFFIC_ON = "traffic_show.png";
	public final static String TRAFFIC_OFF = "traffic_hide.png";
	public final static String TRAFFIC_PRESSED = "traffic_hot.png";
	public final static String TRAFFIC_OFF_PRESSED = "traffic_hide_hot.png";
	public final static String TRAFFIC_DISABLED = "traffic_disabled.png";
	// Images to be used for current location symbol
	public final static String PIN_CURRENT_LOCATION = "gps.png";
	public final static String PIN_DIRECTIONAL_LOCATION = "arrow.png";
	// Images to be used to draw map background
	public final static String BACKGROUND_TILE = "tilePlaceholder.png";
	/**
	 * Archive name passed to every Unpacker this class creates; both images and string files are
	 * read from it.
	 */
	public final static String RESOURCE_FILE = "respak.zip";
	    
	private final static String FILE_PREFIX = "strings";
	private final static String FILE_EXTENSION = ".xml";
		
	/**
	 * Static, so it is shared by every Resource instance and filled only once.
	 */
	private static Hashtable<String, Bitmap> mHashtable;
	/**
	 * Per-instance table of string ID to localized text, filled only by the constructor.
	 */
	private Hashtable<String, String> mStringResources;
	private Unpacker mUnpacker;
	
    public Resource(NBIContext context)
    {
    	// The context's internal object must be an NBIContextImpl, or this cast throws
    	// ClassCastException.
    	NBIContextImpl nbiCtx = (NBIContextImpl)context.getInternalObject();
    	mUnpacker = new Unpacker(nbiCtx.getAppContext(), RESOURCE_FILE);
    	// Only the first instance finds the cache null, so the prefetch runs once per process
    	// rather than once per Resource.
    	if (mHashtable == null)
    	{
    		mHashtable = new Hashtable<String, Bitmap>();
    		prefetchImages();
    	}
    	mStringResources = new Hashtable<String, String>();
    	String locale = nbiCtx.getLocale();
    	// Builds the locale file name. For example, locale "en_US" gives "strings-en_US.xml",
    	// which is lowercased to "strings-en_us.xml" before the lookup.
    	StringBuilder builder = new StringBuilder();
    	builder.append(FILE_PREFIX);
    	builder.append("-");
    	builder.append(locale);
    	builder.append(FILE_EXTENSION);
    	mUnpacker.fetchStringResources(builder.toString().toLowerCase(), mStringResources);
    }
    
    public Bitmap getImage(String name)
    {
    	// Lowercasing makes the lookup case-insensitive, so "ZoomIn.png" and "zoomin.png" hit the
    	// same entry; a null name throws here.
    	name = name.toLowerCase();
    	Bitmap bitmap = mHashtable.get(name);
    	if (bitmap == null)
    	{
    		bitmap = mUnpacker.getImage(name);
    		// Misses are not cached, so an image the archive lacks is requested from the Unpacker
    		// again on every call, and null is returned.
    		if (bitmap != null)
    		{
    			mHashtable.put(name, bitmap);
    		}
    	}
    	
    	return bitmap;
    }
 
    private void prefetchImages()
    {
    	mUnpacker.populate(mHashtable);    	
    }
    
    public String getString(String stringID)
    {
    	// Returns null when the ID is absent from the locale file; unlike image names, IDs are
    	// matched exactly, not lowercased.
    	return mStringResources.get(stringID);
    }
}
