package com.alvatec.map.android;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.location.Location;
import com.alvatec.map.internal.tilemap.MapTileConfig;
import com.alvatec.map.internal.tilemap.TileMapDefault;

/**
 * A MapConfiguration object holds various different parameters that control 
 * the look and behavior of a Map.
 */
public class MapConfiguration
{
    private NBIContext mNBIContext;
    /**
     * Stays null until setCenter is called. The factories below set it only when a location or
     * place is given.
     */
    private Coordinates mCenter;
    private int mZoom;
    private int mViewType;
    private int mMinimumZoomLevel;
    private int mMaximumZoomLevel;
    private boolean mEnableZoomButtons;
    private boolean mEnableTrafficButton;
    private Place mPlace;
    private boolean mShowUncertaintyRadius;
    private boolean mForce256;


    public MapConfiguration(NBIContext context) {
        MapTileConfig conf = MapTileConfig.getInstance();
        mNBIContext = context;
        // The tile config must be initialised from the context before its unit zoom bounds are
        // read below. A null context fails here, and the context's internal object must be an
        // NBIContextImpl.
        conf.init((NBIContextImpl) context.getInternalObject());
        mZoom = TileMapDefault.ZOOM_LEVEL;
        mViewType = TileMapDefault.VIEW_TYPE;
        mMinimumZoomLevel = conf.getMinUnitZoomLevel();
        mMaximumZoomLevel = conf.getMaxUnitZoomLevel();
        mEnableZoomButtons = false;
        mEnableTrafficButton = false;
        mShowUncertaintyRadius = true;
        mForce256 = false;
    }

    static MapConfiguration defaultConfigurationForTracking(NBIContext context) {
        return null;
    }

    static MapConfiguration defaultConfigurationForFollowMe(NBIContext context) {
        return null;
    }

    public static MapConfiguration defaultConfigurationFromLocation(NBIContext context, Location loc) {
        // A null context yields null rather than an exception, and a null location leaves the
        // center unset.
        if (context == null) {
            return null;
        }
        MapConfiguration config = new MapConfiguration(context);
        if (loc != null) {
            config.setCenter(loc.getLatitude(), loc.getLongitude());
        }
        return config;
    }


    public static MapConfiguration defaultConfigurationFromPlace(NBIContext context, Place place) {

        MapConfiguration config = new MapConfiguration(context);
        if (place != null) {
            config.setPlace(place);

            // -999 marks an unknown coordinate. A place without a location still gets a center, at
            // (-999, -999), and navigateTo in MapUtils leaves out coordinates equal to -999.
            double latitude = -999;
            double longitude = -999;
            MapLocation loc = place.getLocation();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }

            config.setCenter(latitude, longitude);
        }
        return config;
    }


    /**
     * Get the map center coordinates.
     * 
     * @return the map center coordinates.
     */
    public Coordinates getCenter()
    {
        return mCenter;
    }

    /**
     * Set the map center coordinates.
     * 
     * @param center of the map.
     */
    public void setCenter(Coordinates center)
    {
        mCenter = center;
    }

    /**
     * Wraps the pair in a new Coordinates, so each call replaces the stored center object.
     */
    public void setCenter(double latitude, double longitude) {
        Coordinates center = new Coordinates(latitude, longitude);
        setCenter(center);
    }

    /**
     * Get the zoom level of the map.
     * 
     * @return the zoom level of the map.
     */
    public int getZoom()
    {
        return mZoom;
    }

    /**
     * Set the zoom level of the map.
     * 
     * @param zoom level
     */
    public void setZoom(int zoom)
    {
        // Clamps into [minimum, maximum], testing the maximum first. For example, with a maximum
        // of 20, a request for 25 stores 20.
        if (zoom > getMaximumZoomLevel()) {
            zoom = getMaximumZoomLevel();
        } else if (zoom < getMinimumZoomLevel()) {
            zoom = getMinimumZoomLevel();
        }
        mZoom = zoom;
    }

    /**
     * Get the view type of the map.
     * 
     * @return the view type of the map.
     */
    public int getViewType()
    {
        return mViewType;
    }

    /**
     * Set the view type of the map.
     * 
     * @param viewType the view type.
     */
    public void setViewType(int viewType)
    {
        mViewType = viewType;
    }

    /**
     * Get the minimum zoom level of the map.
     * 
     * @return the minimum zoom level of the map
     */
    public int getMinimumZoomLevel()
    {
        return mMinimumZoomLevel;
    }

    /**
     * Set the minimum zoom level of the map.
     * 
     * @param minZoomLevel minimum zoom level
     */
    void setMinimumZoomLevel(int minZoomLevel) {
        MapTileConfig conf = MapTileConfig.getInstance();

        // Only the lower bound is enforced: a value below the tile config's unit minimum is raised
        // to it. The current zoom is not re-clamped here; that happens on the next setZoom.
        if (minZoomLevel < conf.getMinUnitZoomLevel()) {
            minZoomLevel = conf.getMinUnitZoomLevel();
        }
        
        mMinimumZoomLevel = minZoomLevel;
    }

    /**
     * Get the maximum zoom level of the map.
     * 
     * @return the maximum zoom level of the map
     */
    public int getMaximumZoomLevel()
    {
        return mMaximumZoomLevel;
    }

    /**
     * Set the maximum zoom level of the map.
     * 
     * @param maxZoomLevel maximum zoom level
     */
    void setMaximumZoomLevel(int maxZoomLevel) {
        MapTileConfig conf = MapTileConfig.getInstance();

        // Only the upper bound is enforced: a value above the tile config's unit maximum is
        // lowered to it.
        if (maxZoomLevel > conf.getMaxUnitZoomLevel()) {
            maxZoomLevel = conf.getMaxUnitZoomLevel();
        }

        mMaximumZoomLevel = maxZoomLevel;
    }

    public void setZoomButtons(boolean enable)
    {
        mEnableZoomButtons = enable;
    }
    
    public boolean getZoomButtons()
    {
        return mEnableZoomButtons;
    }
    
    /**
     * Get the traffic button state on the map.
     * 
     * @return the traffic button state on the map
     */
    public boolean getTrafficButton()
    {
        return mEnableTrafficButton;
    }

    /**
     * Enable the traffic button on the map.
     * 
     * @param enable traffic button state
     */
    public void setTrafficButton(boolean enable)
    {
        mEnableTrafficButton = enable;
    }

    /**
     * Get the place of the map.
     * 
     * @return the place of the map.
     */
    public Place getPlace()
    {
        return mPlace;
    }

    /**
     * Set the place of the map.
     * 
     * @param place the place of the map.
     */
    public void setPlace(Place place)
    {
        mPlace = place;
    }


    public boolean getUncertaintyRadiusEnabled()
    {
        return mShowUncertaintyRadius;
    }

    public void setShowUncertaintyRadius(boolean flag)
    {
        mShowUncertaintyRadius = flag;
    }

    public boolean getForce256Enabled()
    {
        return mForce256;
    }

    /**
     * Set this flag if you want to use 256 image or tile only.
     * 
     * @param force
     */
    public void setForce256(boolean force)
    {
        mForce256 = force;
    }


    public NBIContext getNBIContext()
    {
        return mNBIContext;
    }

}
