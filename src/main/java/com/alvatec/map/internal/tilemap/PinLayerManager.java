package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Rectangle;
import com.alvatec.location.Location;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.internal.event.DirectionEvent;
import com.alvatec.map.internal.event.KeyEvent;
import com.alvatec.map.internal.event.ScaleEvent;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.event.TrackballEvent;
import com.alvatec.map.internal.resource.Resource;

import java.util.Vector;

/**
 * Owns the traffic incidents, location and default pin layers, plus any custom pin or POI overlay
 * layers. Callers address layers through POILayer handles, and pin operations and UI events are
 * routed across the layers in z order. mAllLayers is a handle tied to no pin layer; passing it
 * selects the all-layers variants.
 */
public class PinLayerManager extends LayerManager
{
    private PinLayer      mDefaultPinLayer;          // Created with this layer
                                                     // manager
    private POILayer      mDefaultPOILayer;          // POI layer associated with
                                                     // above
    private POILayer      mAllLayers;                // Placeholder for all layers
    private LocationLayer mLocationLayer;            // The location pin that is
                                                     // used for location
                                                     // updates
    private PinLayer      mTrafficIncidentsLayer;    // The traffic incidents
                                                     // layer (Traffic Incidents)
    private int           mOverlayPOICounter = 0;    // Priorities from 10000 for
                                                     // POI overlays
    private int           mOverlayPinCounter = 0;    // Priorities from 13000 for
                                                     // Pin overlays
    private int           mPOITileLayerCounter = 0;  // Priorities from 5100 for
                                                     // POI tile layers
    
    // List of standard pin images, one entry per standard pin type.
    private PinImage[] mPinImages;
    /**
     * The position in this array is the pin type index used by getPinImage (0 through 11). The
     * constructor loads exactly 12 entries, so the length must stay 12.
     */
    private String     mStandardNames[] =
                       {
                           Resource.PIN_START_FLAG,
                           Resource.PIN_DESTINATION_FLAG,
                           Resource.PIN_RED,
                           Resource.PIN_BLUE,
                           Resource.PIN_GREEN,
                           Resource.PIN_ORANGE,
                           Resource.PIN_YELLOW,
                           Resource.PIN_DRAG,
                           Resource.PIN_TRAFFIC_MINOR,
                           Resource.PIN_TRAFFIC_MAJOR,
                           Resource.PIN_TRAFFIC_SEVERE,
                           Resource.PIN_CUSTOM
                       };
    
    /**
     * This is static and every constructor replaces it. The static getBubbleImage therefore
     * returns images loaded by the most recently created manager.
     */
    private static PinImage[] sBubbleImages;
    
    /**
     * Order must match the BUBBLE_* index constants below. Each name is loaded into the slot of
     * the same index.
     */
    private String     mBubbleNames[] =
                       {
                           Resource.BUBBLE_LEFT,
                           Resource.BUBBLE_STRIP,
                           Resource.BUBBLE_RIGHT,
                           Resource.BUBBLE_POINT,
                           Resource.BUBBLE_ARROW
                       };
    
    public static final int     BUBBLE_LEFT  = 0;
    public static final int     BUBBLE_STRIP = 1;
    public static final int     BUBBLE_RIGHT = 2;
    public static final int     BUBBLE_POINT = 3;
    public static final int     BUBBLE_ARROW = 4;
    
    private static final int BUBBLE_IMAGE_COUNT = 5;
    
    /**
     * Set while a gesture has used more than one pointer or a scale event. While it is set, long
     * presses and confirmed single taps are ignored. Only the next ACTION_DOWN clears it.
     */
    private boolean mIsMultiTouchEvent = false;
    
    //---------------------------------------------------------------------------------------
    /**
     * Creates the pin layer manager with its traffic incidents, location and default
     * pin layers.
     * 
     * @param context
     * @param name
     * @param owner
     * @param config
     */
    protected PinLayerManager(NBIContext context, String name, TileLayer owner, TileLayerConfig config)
    {
        // Call Layer's constructor through LayerManager to initialize Layer members
        super(context, name, owner, config);

        // Get connect to the resource
        Resource resource = getResource();
        
        // Load images used for pins
        mPinImages = new PinImage[12];
        // The bound of 12 must equal the length of mStandardNames and of mPinImages.
        for (int i = 0; i < 12; i++)
        {            
            Bitmap bitmap = resource.getImage(mStandardNames[i]);
            
            mPinImages[i] = new PinImage();
            mPinImages[i].setImage(bitmap);
            
            if (mStandardNames[i].equals(Resource.PIN_START_FLAG) || mStandardNames[i].equals(Resource.PIN_DESTINATION_FLAG))
            {
                // Set the x position of the pin such that left edge of the pin points to
                // the proper location.
                mPinImages[i].setTipX(4);
            }
            else
            {
                // Set the x position of the pin such that half of the width of the pin
                // points to the proper location
                mPinImages[i].setTipX(bitmap.getWidth() / 2);
            }

            // Traffic pins anchor two thirds down the image. Integer math truncates, e.g. height
            // 31 gives 31 * 2 / 3 = 20.
            if (mStandardNames[i].equals(Resource.PIN_TRAFFIC_MINOR) || mStandardNames[i].equals(Resource.PIN_TRAFFIC_MAJOR)
                               || mStandardNames[i].equals(Resource.PIN_TRAFFIC_SEVERE))
            {
                // Tip at two thirds of the image height
                mPinImages[i].setTipY(bitmap.getHeight() * 2 / 3);
            }
            else
            {
                // Set the value to be equal to the height of the image to force
                // the bitmap to be draw above the point. This is the default case.
                mPinImages[i].setTipY(bitmap.getHeight());
            }
        }
        
        // Load images used for bubbles
        sBubbleImages = new PinImage[BUBBLE_IMAGE_COUNT];
        for (int i = 0; i < BUBBLE_IMAGE_COUNT; i++)
        {            
            Bitmap bitmap = resource.getImage(mBubbleNames[i]);
            
            sBubbleImages[i] = new PinImage();
            sBubbleImages[i].setImage(bitmap);
            
            // Bubble pieces are anchored at their top-left corner (0, 0), not at a tip.
            sBubbleImages[i].setTipX(0);
            sBubbleImages[i].setTipY(0);
        }

        // Create the layer collection
        mLayerCollection = new LayerCollection();

        // Create the traffic incidents layer
        Layer layer = LayerFactory.createTrafficIncidentLayer(context, INCIDENT_LAYER_NAME, this, config);
        // Each layer is registered twice. The manager's collection is used for pin lookups and
        // event routing, and the owner's draw collection for rendering.
        mLayerCollection.addLayer(layer);
        ((TileMapControl) getOwner()).addToDrawCollection(layer);
        
        mTrafficIncidentsLayer = (PinLayer)layer;
        
        // Create the location layer
        layer = LayerFactory.createLocationLayer(context, LOCATION_LAYER_NAME, this, config);
        mLayerCollection.addLayer(layer);
        ((TileMapControl) getOwner()).addToDrawCollection(layer);
        
        mLocationLayer = (LocationLayer)layer;
        
        // Create the default pin layer
        layer = LayerFactory.createPinLayer(context, PIN_LAYER_NAME, this, config);
        mLayerCollection.addLayer(layer);
        ((TileMapControl) getOwner()).addToDrawCollection(layer);
        
        mDefaultPinLayer = (PinLayer)layer;
        
        // Create the dummy layer
        mDefaultPOILayer = new POILayer();
        // This pairing is what lets getPinLayerFromPOILayer resolve the default POI layer back to
        // the default pin layer.
        mDefaultPinLayer.setPOILayer(mDefaultPOILayer);
        
        // Create the dummy layer for all layers
        mAllLayers = new POILayer();
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Add a POI layer backed by a POI tile layer. The returned POILayer can be used
     * to add POIs to the layer, remove POIs from the layer, and access information
     * contained in the POI layer.
     * 
     * @param layerURL
     * @param layerBoundingBox
     * @param minimumZoomLevel
     * @param maximumZoomLevel
     * @param layerType
     * @param validityPeriod
     * @param poiExtractionCallbackListener
     * @param userCallbackListener
     * @param applicationData
     * 
     * @return POILayer if successful
     */
    public POILayer addPOILayer(String layerURL, BoundingBox layerBoundingBox, int minimumZoomLevel, int maximumZoomLevel, int layerType,
            int validityPeriod, MapView.POIExtractionCallbackListener poiExtractionCallbackListener,
            MapView.UserParameterCallbackListener userCallbackListener, Object applicationData)
    {
        // Add a new custom pin layer
        POILayer poiLayer = addPOILayer(layerType); 
        
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        
        // MIN_ZOOM_LEVEL and MAX_ZOOM_LEVEL act as markers meaning "use the configured limit". Any
        // other value is passed on unchanged.
        if (minimumZoomLevel == MapView.MIN_ZOOM_LEVEL)
        {
            minimumZoomLevel = MapTileConfig.getInstance().getMinZoomLevel();
        }

        if (maximumZoomLevel == MapView.MAX_ZOOM_LEVEL)
        {
            maximumZoomLevel = MapTileConfig.getInstance().getMaxZoomLevel();
        }
        
        // Set the custom POI tile layer information in the pinLayer
        MapTileSourceInformation mtsi = new MapTileSourceInformation(TileMapConstant.TILE_TYPE_AUTOMATIC_PIN, layerURL, "", "", "",
                true, minimumZoomLevel, maximumZoomLevel, 0, "", "", TileMapConstant.TILE_SIZE_LARGE);
        // Setting a custom tile source marks this layer as tile-backed. zoomLevelChanged unselects
        // and drops the pins only of layers that have one.
        pinLayer.setCustomTileSource(mtsi);
        
        // Set the other related parameters
        pinLayer.setLayerBoundingBox(layerBoundingBox);
        pinLayer.setUserData(applicationData);
        pinLayer.setPOIExtractionCallbackListener(poiExtractionCallbackListener);
        pinLayer.setUserCallbackListener(userCallbackListener);
        
        // Add a POI tile layer
        int poiTileLayerPriority = LayerFactory.POI_TILE_LAYER_ZORDER + mPOITileLayerCounter++;
        String poiTileLayerName = POI_TILE_LAYER_NAME + poiTileLayerPriority;
        // The POI tile layer is registered with the owning TileMapControl, not with this manager's
        // collection. destroyPOILayer removes it from the owner's collections.
        POITileLayer poiTileLayer = LayerFactory.createPOITileLayer(getContext(), poiTileLayerName, (TileMapControl)getOwner(), (TileLayerConfig)getConfig(), poiTileLayerPriority);
        ((TileMapControl) getOwner()).addToLayerCollection(poiTileLayer);
        ((TileMapControl) getOwner()).addToDrawCollection(poiTileLayer);
        // The link is two-way: the tile layer knows its POILayer and the pin layer knows its tile
        // layer, which destroyPOILayer reads back.
        poiTileLayer.setPOILayer(poiLayer);
        pinLayer.setPOITileLayer(poiTileLayer);

        // Validity period is in seconds, with a minimum of 15
        if (validityPeriod < 15)
        {
            // Example: 0 or 10 becomes 15 seconds, so the cache timeout is 15000 ms.
            validityPeriod = 15;
        }
        // The product is an int in milliseconds. Inputs must stay at or below 2147483 seconds to
        // fit.
        poiTileLayer.setCacheTimeout(validityPeriod * 1000);
        
        // New tile-backed layers are made visible right away.
        setLayerVisibility(pinLayer, true);
        
        return poiLayer;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Add a POI layer. The returned POILayer can be used to add POIs to the layer,
     * remove POIs from the layer, and access information contained in the POI layer.
     * 
     * @param layerType 5 for a custom pin layer, 4 for a custom POI layer
     * 
     * @return POILayer if successful, null if failure
     */
    public POILayer addPOILayer(int layerType)
    {
        // Add a new custom pin layer
        String layerName;
        int    layerPriority;
        
        // The layer type picks a priority band. The counter for that band only increments and is
        // never reused after destroyPOILayer, so names built from the priority stay unique.
        if (layerType == MapView.NBI_LAYER_OVERLAY_PIN)
        {
            layerPriority = LayerFactory.LAYER_OVERLAY_PIN + mOverlayPinCounter++;
            layerName = CUSTOM_PIN_LAYER_NAME + layerPriority;
        }
        else if (layerType == MapView.NBI_LAYER_OVERLAY_POI)
        {
            layerPriority = LayerFactory.LAYER_OVERLAY_POI + mOverlayPOICounter++;
            layerName = CUSTOM_POI_LAYER_NAME + layerPriority;
        }
        else
        {
            // Other types create nothing and leave both counters unchanged.
            return null;
        }

        // Create the new layer
        PinLayer pinLayer = LayerFactory.createCustomPinLayer(getContext(), layerName, this, (TileLayerConfig)getConfig(), layerPriority);

        mLayerCollection.addLayer(pinLayer);

        // Update lists
        ((TileMapControl) getOwner()).addToDrawCollection(pinLayer);
        
        // The returned POILayer is the caller's handle. Every later call finds the PinLayer by
        // comparing this object by identity.
        POILayer poiLayer = new POILayer();
        pinLayer.setPOILayer(poiLayer);

        return poiLayer;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Remove a POI layer and all POIs from the layer.
     * 
     * @param poiLayer
     * 
     * @return true on success, false on failure.
     */
    public boolean destroyPOILayer(POILayer poiLayer)
    {
        // Only layers still in this manager's collection can be resolved. Null or an already
        // destroyed handle yields false.
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null)
        {
            return false;
        }
        
        // Search the layer collection for the layer by its name.
        Layer dummy = mLayerCollection.getLayer(pinLayer.getName());
        if (dummy == null) return false;
        
        // Remove all pins from the layer
        pinLayer.removeAllPins();
        
        // Remove the pin layer from the collection
        mLayerCollection.removeLayer(pinLayer);
        ((TileMapControl)getOwner()).removeFromDrawCollection(pinLayer);
        
        // Remove the POI tile layer also
        POITileLayer poiTileLayer = pinLayer.getPOITileLayer();
        // Only layers made by the tile-backed addPOILayer have a POI tile layer.
        if (poiTileLayer != null)
        {
            ((TileMapControl)getOwner()).removeFromLayerCollection(poiTileLayer);
            ((TileMapControl)getOwner()).removeFromDrawCollection(poiTileLayer);
        }
        
        sync(false, false);
        
        return true;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Get the default POI layer, which is associated with the default pin layer.
     * 
     * @return POILayer object which is a dummy object
     */
    public POILayer getDefaultPOILayer()
    {
        return mDefaultPOILayer;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Extract the PinLayer from a POI layer.
     * 
     * @param poiLayer
     * 
     * @return PinLayer
     */
    public PinLayer getPinLayerFromPOILayer(POILayer poiLayer)
    {
        // The z order list is scanned linearly, so each lookup is O(number of layers).
        if (poiLayer == null) return null;
        
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The location layer is skipped before the cast. Every other layer in the collection
            // is treated as a PinLayer.
            if (layer == mLocationLayer)
            {
                continue;
            }
            PinLayer pinLayer = (PinLayer)layer;
            
            // Matching is by object identity. mAllLayers and mDefaultPOILayer resolve only as far
            // as they are paired with a layer.
            if (pinLayer.getPOILayer() == poiLayer)
            {
                return pinLayer;
            }
        }

        return null;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Set pin layer visibility.
     * 
     * @param visibility
     */
    public void setPinLayerVisibility(boolean visibility)
    {
        setLayerVisibility(mDefaultPinLayer, visibility);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Set traffic incidents layer visibility.
     * 
     * @param visibility
     */
    public void setTrafficIncidentsLayerVisibility(boolean visibility)
    {
        setLayerVisibility(mTrafficIncidentsLayer, visibility);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Indicates if the traffic layer is visible or not.
     * 
     * @return true if traffic layer is visible.
     */
    public boolean isTrafficIncidentsLayerVisible()
    {
        return getLayerVisibility(mTrafficIncidentsLayer);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Get a bubble image.
     * 
     * @param bubbleType
     * 
     * @return PinImage object containing internal bubble image
     */
    public static PinImage getBubbleImage(int bubbleType)
    {
        // Out-of-range types return null.
        if ((bubbleType >= 0) && (bubbleType < BUBBLE_IMAGE_COUNT))
        {
            return sBubbleImages[bubbleType];
        }
        return null;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Get a standard pin image.
     * 
     * @param pinType (from 0 through 11)
     * 
     * @return PinImage object containing internal pin image
     */
    public PinImage getPinImage(int pinType)
    {
        // The index is zero-based, matching the order of mStandardNames.
        if ((pinType >= 0) && (pinType < 12))
        {
            return mPinImages[pinType];
        }
        return null;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * @return the owning TileMapControl object
     */
    public TileMapControl getTileMapControl()
    {
        return (TileMapControl)getOwner();
    }

    //---------------------------------------------------------------------------------------
    public void drawSelected(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap)
    {
        // Every layer in the collection is cast to PinContainer, including the traffic and
        // location layers.
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            PinContainer pinContainer = (PinContainer)layer;
            
            pinContainer.drawSelected(canvas, rectangle, offScreenBitmap);
        }
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Notify the layers that the zoom level has changed. Layers with a custom
     * tile source drop their selection and pins.
     */
    public void zoomLevelChanged()
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // Only layers with a custom tile source lose their pins here. The default pin layer
            // and layers from addPOILayer(int) keep theirs.
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            PinLayer pinLayer = (PinLayer)layer;
            if (pinLayer.getCustomTileSource() == null)
            {
                continue;
            }
            
            // Selection is cleared before the pins are removed.
            pinLayer.unselectAllPins();
            pinLayer.removeAllPinsInternal();
        }
    }
    
    //---------------------------------------------------------------------------------------
    public boolean zoomToBoundingBox(Coordinates minCoord, Coordinates maxCoord, Rectangle rectangle, boolean animate,
            int maxZoom, boolean userEvent)
    {
        return ((TileMapControl)getOwner()).zoomToBoundingBox(minCoord, maxCoord, rectangle, animate,
                maxZoom, userEvent);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Method used for getting the current location of the device.
     * If a location shown by a call to mapUpdateLocation is in progress,
     * then the Coordinates of that location are returned.
     * 
     * @return Coordinates
     */
    public Coordinates mapGetLocation()
    {
        return mLocationLayer.getUpdateLocation();
    }

    //---------------------------------------------------------------------------------------
    public boolean mapShowLocation(boolean show)
    {
        // A redraw happens only when visibility actually changes. The method always returns true.
        boolean previousValue = mLocationLayer.isVisible();

        if (previousValue != show)
        {
            // Make the location pin visible
            mLocationLayer.mapShowLocation(show);
            
            // Show the location pin
            // Do a partial update
            internalUpdate(false);
        }
        
        return true;
    }
    
    //---------------------------------------------------------------------------------------
    private boolean mapUpdateLocationCommon(Coordinates coord, int errorRadius, boolean centerMap,
            boolean zoomMap, boolean smoothAnimation, boolean notifyListener)
    {
        // Save the previous coordinates of the location pin
        Coordinates previousCoord = mapGetLocation();
        
        // Show the location pin at the new position
        mLocationLayer.updateLocation(coord, errorRadius);
        
        // Get map transform object
        MapTransform mapTransform = getMapTransform();
        
        // Determine the zoom level and coordinates in where the new location
        // needs to be centered.
        int[]     zoomLevels = new int[1];
        int       currentZoomLevel = getZoomLevel();
        
        // With zoomMap set, centerMap is not consulted. A negative errorRadius then leaves the map
        // neither moved nor redrawn.
        if (zoomMap)
        {
            // Display the pin at new location at a zoom level at which the
            // uncertainty circle fits, and center it at the specified location
            if (errorRadius >= 0)   // a negative radius means no zoom change
            {
                // Derive 2 coordinates enclosing the errorRadius around the pin
                // and let the map transform find the zoom level that fits them.
                Coordinates[] errorCircleLocations = mLocationLayer.getErrorRadius(errorRadius);
                
                // Determine minimum map zoom level that can display this rectangle.
                double latarr[] = new double[1];
                double lonarr[] = new double[1];
                latarr[0] = coord.getLatitude();
                lonarr[0] = coord.getLongitude();
                       
                // The results come back through the one-element arrays. zoomLevels[0] receives the
                // zoom level that fits both corners of the uncertainty circle.
                mapTransform.calcBoundingMap(0, 0,
                        errorCircleLocations[0].getLatitude(), errorCircleLocations[0].getLongitude(),
                        errorCircleLocations[1].getLatitude(), errorCircleLocations[1].getLongitude(),
                        0.0F, latarr, lonarr, zoomLevels);
                
                // The view zoom level caps how far the location can zoom in. Example with a view
                // level of 15: a fitted level of 17 is cut to 15. If the map is already at 16 and
                // the fitted level is 18, it is only recentered.
                int viewZoomLevel = ((TileMapControl)getOwner()).fromUnitZoomLevel(TileMapConstant.MAP_ZOOM_VIEW_LOCATION);
                
                // If the current zoom level is already at least the view zoom level
                // and the suggested zoom level does not go below it, there is
                // no need to change the zoom level.
                if ((currentZoomLevel >= viewZoomLevel) && (zoomLevels[0] >= currentZoomLevel))
                {
                    // Only animate based on the smoothAnimation flag, and center at the
                    // location
                    ((TileMapControl)getOwner()).setCenterInternal(coord.getLatitude(), coord.getLongitude(),
                    		smoothAnimation, notifyListener, false);
                }
                else
                {
                    // Change the zoom level, limited to the view zoom level
                    if (zoomLevels[0] > viewZoomLevel) zoomLevels[0] = viewZoomLevel;
                    ((TileMapControl)getOwner()).setCenterAndZoom(coord.getLatitude(), coord.getLongitude(),
                    		zoomLevels[0], smoothAnimation, notifyListener);
                }
            }
        }
        else // if map should not be zoomed.
        {
            // Recentering is left to setCenter. A redraw is done only when the map stays put and
            // the location moved.
            if (centerMap) // if map needs to be centered at the pin
            {
                setCenter(coord.getLatitude(), coord.getLongitude(),
                		smoothAnimation, notifyListener);
            }
            // else keep the map where it is, and redraw only if the new
            // location differs from the previous one
            else if (!coord.equal(previousCoord))
            {
                internalUpdate(false);
            }
        }
        
        return true;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean mapUpdateLocation(Coordinates coord, int errorRadius, boolean centerMap,
            boolean zoomMap, boolean smoothAnimation, boolean notifyListener)
    {
        // Coordinate-only updates never show the direction arrow.
        mLocationLayer.setShowDirectionArrow(false);
        return mapUpdateLocationCommon(coord, errorRadius, centerMap, zoomMap, smoothAnimation, notifyListener);
    }
    
    //---------------------------------------------------------------------------------------
    public boolean mapUpdateLocation(Location location, boolean showHeading,
            boolean centerMap, boolean zoomMap, boolean smoothAnimation, boolean notifyListener)
    {
        mLocationLayer.setShowDirectionArrow(showHeading);
        // Bit 8 of the validity flags marks a valid heading
        if ((location.getValid() & Location.VALID_HEADING) != 0)
        {
            mLocationLayer.setHeading(location.getHeading());
        }
        else
        {
        	// A heading of -1.0 marks "no valid heading" for the location layer.
        	mLocationLayer.setHeading(-1.0);
        }
        
        // The location's accuracy serves as the error radius for zooming.
        return mapUpdateLocationCommon(new Coordinates(location.getLatitude(),
                            location.getLongitude()), location.getAccuracy(),
                        centerMap, zoomMap,
                        smoothAnimation, notifyListener);
    }
    
    //---------------------------------------------------------------------------------------
    public void setLocationUncertaintyRadius(int radius)
    {
        mLocationLayer.setLocationUncertaintyRadius(radius);
        internalUpdate(false);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Called when dragging of a pin is canceled.
     */
    public void cancelPinDrag()
    {
        mDefaultPinLayer.cancelPinDrag();
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Sets a pin during pin drag operation
     */
    public void setPinDuringDrag(Pin pin)
    {
        mDefaultPinLayer.setPinDuringDrag(pin);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Drop a pin at the given pixel position on the map panel.
     * @param dockPixelX
     * @param dockPixelY
     * @return pinID of the dropped pin, or -1 if a pin was not dropped.
     */
    public int dropPin(int dockPixelX, int dockPixelY)
    {
        // The user pin is added to the default pin layer
        return mDefaultPinLayer.dropPin(dockPixelX, dockPixelY, true);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Add the pin to a POI layer.
     * 
     * @param poiLayer
     * @param pin
     * @param showUserBubble
     * @param computeOffset
     * @param byUserAction
     * 
     * @return pin number on success, -1 on failure
     */
    public int addPin(POILayer poiLayer, Pin pin, boolean showUserBubble, boolean computeOffset,
            boolean byUserAction)
    {
        // Cannot add pins to the all layers
        if (poiLayer == mAllLayers) return -1;
        
        // Extract the PinLayer object from the POI layer
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null) return -1;
        
        // Add the pin. pin does not have poi layer assigned. So add
        // the right POI Layer to the pin
        int pinID = pinLayer.addPin(pin, showUserBubble, computeOffset, byUserAction);
        // The POI layer is assigned to the pin whatever ID was returned, including -1.
        pin.setPOILayer(poiLayer);
        
        return pinID;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Get the pin before pinID in the chosen layer, or the first one in reverse
     * order if pinID is -1.
     * 
     * @param poiLayer
     * @param pinID
     * @return previous pin ID, or -1 if none found
     */
    public int getPrevPin(POILayer poiLayer, int pinID)
    {
        // Get the previous pin in the chosen layer
        if (poiLayer == mAllLayers) return getAllLayersPrevPin(pinID);
        
        // Extract the PinLayer object from the POI layer
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null) return -1;
        
        // Get the previous pin
        return pinLayer.getPrevPin(pinID);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Get the pin after pinID in the chosen layer, or the first one if pinID is -1.
     *
     * @param poiLayer
     * @param pinID
     * @return next pin ID, or -1 if none found
     */
    public int getNextPin(POILayer poiLayer, int pinID)
    {
        // Get the next pin in the chosen layer
        if (poiLayer == mAllLayers) return getAllLayersNextPin(pinID);
        
        // Extract the PinLayer object from the POI layer
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null) return -1;
        
        // Get the next pin
        return pinLayer.getNextPin(pinID);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Get the number of pins in a chosen layer.
     * 
     * @param poiLayer
     * 
     * @return number of pins
     */
    public int getPinCount(POILayer poiLayer)
    {
        // The all-layers count includes layers that do not want UI events. The all-layers
        // navigation skips those.
        if (poiLayer == mAllLayers) return getAllLayersPinCount();
        
        // Extract the PinLayer object from the POI layer
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null) return 0;
        
        return pinLayer.getPinCount();
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Remove all pins from the layer.
     * 
     * @param poiLayer
     */
    public void removeAllPins(POILayer poiLayer)
    {
        // The all-layers removal skips only the traffic incidents layer; the location layer's pins
        // are removed too.
        if (poiLayer == mAllLayers)
        {
            removeAllLayersAllPins();
        }
        else
        {
            // Extract the PinLayer object from the POI layer
            PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
            if (pinLayer == null) return;
            
            pinLayer.removeAllPins();
        }
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Zoom to all pins in the layer into one rectangle.
     * 
     * @param poiLayer
     * @param rectangle
     * @param userEvent
     * 
     * @return true on success, false if none were found.
     */
    public boolean zoomToAllPinsIntoRect(POILayer poiLayer, Rectangle rectangle, boolean userEvent)
    {
        if (poiLayer == mAllLayers) return zoomToAllLayersAllPinsIntoRect(rectangle);
        
        // Extract the PinLayer object from the POI layer
        PinLayer pinLayer = getPinLayerFromPOILayer(poiLayer);
        if (pinLayer == null) return false;
        
        return pinLayer.zoomToAllPinsIntoRect(rectangle, userEvent);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Unselect all pins in all POI layers.
     */
    public void unselectAllPins()
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            PinContainer pinContainer = (PinContainer)layer;
            
            pinContainer.unselectAllPins();
        }
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Set the pin into the layer identified by pinID.
     * 
     * @param pinID
     * @param pin
     * @param moveTo
     * @param userEvent
     * @return false if pinID is not found in any of the layers, true on success
     */
    public boolean setPin(int pinID, Pin pin, boolean moveTo, boolean userEvent)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The first layer that accepts the pinID wins. Pin IDs are assumed not to repeat
            // across layers.
            if (layer == mTrafficIncidentsLayer) continue;
            
            PinContainer pinContainer = (PinContainer)layer;
            
            boolean succeeded = pinContainer.setPin(pinID, pin, moveTo, userEvent);
            if (succeeded)
            {
                return true;
            }
        }
        
        return false;
    }
    
    //---------------------------------------------------------------------------------------
    private PinContainer getPinContainer(int pinID)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The traffic layer is skipped, so traffic pins cannot be fetched by ID here.
            if (layer == mTrafficIncidentsLayer) continue;

            // Find the layer/pin container that contains this pinID
            Pin pin = ((PinContainer)layer).getPin(pinID);
            if (pin != null)
            {
                return (PinContainer)layer;
            }
        }
        
        return null;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Get the pin indicated by pinID
     * 
     * @param pinID
     * 
     * @return Pin
     */
    public Pin getPin(int pinID)
    {
        PinContainer pinContainer = getPinContainer(pinID);
        if (pinContainer == null) return null;
        
        return pinContainer.getPin(pinID);
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Set a custom image for the pin identified by pinID.
     * 
     * @param pinID
     * @param pinImage
     * 
     * @return false if pinID was not found in any layer
     */
    public boolean setPinImage(int pinID, PinImage pinImage)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The location layer is skipped here, so its pin image cannot be changed through this
            // call.
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            PinLayer pinLayer = (PinLayer)layer;
            
            boolean succeeded = pinLayer.setPinImage(pinID, pinImage);
            if (succeeded)
            {
                return true;
            }
        }
        
        return false;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Reset a new image for the chosen pin type (1 through 7). Note
     * that this will affect all pins of this type in the layers.
     * 
     * @param pinType
     * @param pinImage
     * 
     * @return true on successful operation
     */
    public boolean setStandardPinImage(int pinType, PinImage pinImage)
    {
        // Example: type 1 replaces slot 0 and type 7 replaces slot 6. The unshifted pinType is
        // passed on to the layers.
        if ((pinType < 1) || (pinType > 7))
        {
            return false;
        }
        
        // Setup the new pin image for future additions
        mPinImages[pinType - 1] = pinImage;

        // Now pass it down to all layers so that they can update pins
        // that were already added with this pin type.
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            PinLayer pinLayer = (PinLayer)layer;
            
            // Existing pins of this type in every user pin layer are updated too. Traffic and
            // location layers are left alone.
            pinLayer.setStandardPinImage(pinType, pinImage);
        }
        
        return true;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Select the pin identified by pinID.
     * 
     * @param pinID
     * @param userEvent
     * 
     * @return false if pin was not found on any of the layers
     */
    public boolean selectPin(int pinID, boolean userEvent)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (layer == mTrafficIncidentsLayer) continue;
            
            PinContainer pinContainer = (PinContainer)layer;
            
            boolean succeeded = pinContainer.selectPin(pinID, userEvent);
            if (succeeded)
            {
                return true;
            }
        }

        return false;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Select this pin.
     * 
     * @param pin
     * @param userEvent
     * 
     * @return false if pin was not found on any of the layers
     */
    public boolean selectPin(Pin pin, boolean userEvent)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (layer == mTrafficIncidentsLayer) continue;
            
            PinContainer pinContainer = (PinContainer)layer;
            
            boolean succeeded = pinContainer.selectPin(pin, userEvent);
            if (succeeded)
            {
                return true;
            }
        }

        return false;
    }
    
    //---------------------------------------------------------------------------------------
    private PinContainer getSelectedPinContainer()
    {
        // All layers are checked, including traffic and layers not wanting UI events. The first
        // one in z order with a selected pin wins.
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            Pin pin = ((PinContainer)layer).getSelectedPin();
            if (pin != null)
            {
                return (PinContainer)layer;
            }
        }
        
        return null;
    }
    
    //---------------------------------------------------------------------------------------
    private PinContainer getNextPinContainer(PinContainer pinContainer)
    {
    	// Only layers that want UI events take part. The search wraps to the first such layer when
    	// pinContainer is the last one or is not in the list. It returns null only if no layer
    	// wants UI events.
    	Vector<Layer> vector = mLayerCollection.getZOrderList();
    	        
        // Keep track of the first pin container and the next pin container in
    	// the sequence
    	PinContainer firstPinContainer = null;
    	PinContainer nextPinContainer = null;
    	boolean getNextPinContainer = false;
    	
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            
            if (firstPinContainer == null) firstPinContainer = (PinContainer)layer;
            
            if (getNextPinContainer)
            {
            	nextPinContainer = (PinContainer)layer;
            	break;
            }
            
            if (layer == pinContainer)
            {
            	getNextPinContainer = true;
            }
        }
        
        // If next pin container is still not found then return the first one
        if (nextPinContainer == null) return firstPinContainer;
        
        return nextPinContainer;
    }
    
    
    //---------------------------------------------------------------------------------------
    /**
     * Select the first pin found at the given pixel location.
     * 
     * @return true if a pin was found at the location
     */
    public boolean selectFirstPinAtLocation(int touchPixelX, int touchPixelY)
    {
    	// Iterate over all layers determine if any pins are in these pixel
    	// locations
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            
            int pinID = ((PinContainer)layer).getFirstPinAtLocation(touchPixelX, touchPixelY);
            if (pinID != -1)
            {
                // First check with the application to see if the pin should even
                // be selected or not.
                boolean dontSelect = false;
                // Traffic incident pins are selected without asking the application listener.
                if (layer != mTrafficIncidentsLayer)
                {
                    dontSelect = getOwner().getMapEventListener().onPinTouched(pinID, false);
                }

                // Select the pin at the location, unless the application has overridden
                // the selection. If the application has overridden selection of
                // the pin, it still returns true.
                if (!dontSelect)
                {
                    ((PinContainer)layer).selectPin(pinID, true);
                }
                // True is returned even when the listener vetoed the selection.
                return true;
            }
        }
        
        return false;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Get the currently selected pin.
     */
    public Pin getSelectedPin()
    {
        PinContainer pinContainer = getSelectedPinContainer();
        if (pinContainer == null) return null;
        
        return pinContainer.getSelectedPin();
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Get the ID of the first selected pin in z order, skipping the traffic
     * incidents layer and layers that do not want UI events.
     * 
     * @return pinID, or -1 if no pin is selected
     */
    public int getSelectedPinID()
    {
        // Unlike getSelectedPin, this skips the traffic layer and layers not wanting UI events.
        // The two can disagree.
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (layer == mTrafficIncidentsLayer) continue;
            
            if (!layer.wantUIEvents()) continue;

            int pinID = ((PinContainer)layer).getSelectedPinID();
            if (pinID != -1)
            {
                return pinID;
            }
        }
        
        return -1;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Remove a pin indicated by pinID
     * 
     * @param pinID
     */
    public void removePin(int pinID)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (layer == mTrafficIncidentsLayer) continue;
            
            PinContainer pinContainer = (PinContainer)layer;
            
            boolean succeeded = pinContainer.removePin(pinID);
            if (succeeded)
            {
                return;
            }
        }
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * Zoom to the pin location at the given zoom level.
     * 
     * @param pinID
     * @param zoomLevel
     * @param userEvent
     * 
     * @return false if pinID was not found on any of the layers.
     */
    public boolean zoomToPin(int pinID, int zoomLevel, boolean userEvent)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The location and traffic layers are never zoom targets.
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            if (!layer.wantUIEvents()) continue;

            boolean succeeded = ((PinLayer)layer).zoomToPin(pinID, zoomLevel, userEvent);
            if (succeeded)
            {
                return true;
            }
        }
        
        return false;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * AllLayers version of getPrevPin()
     */
    public int getAllLayersPrevPin(int pinID)
    {
       // This walks the reverse z order. It first moves within the layer holding pinID, then takes
       // the first pin of each later layer. It returns -1 at the end and does not wrap. A pinID of
       // -1 returns the first pin of the first eligible layer.
       PinContainer pinContainer = null;
        
        // Always locate the PinContainerLayerID present that has this pin
        boolean pinContainerFound = false;
        if (pinID == -1) // No need to search the PinContainer if the search is a getFirstPin() query
        {
            pinContainerFound = true;
        }
        else
        {
            pinContainer = getPinContainer(pinID);
            if (pinContainer == null) return -1;
        }

        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            if (!layer.wantUIEvents()) continue;
            
            if (pinContainerFound)
            {
                // return the first pin in the layer
                // This will return -1 if called on an empty layer
                int firstPin = ((PinContainer)layer).getPrevPin(-1);
                if (firstPin != -1)
                {
                    return firstPin;
                }
            }
            
            // pinContainerFound is tested before this block. So in the pass where the holding
            // layer matches, that layer is asked only for the pin next to pinID, never for its own
            // first pin.
            if (layer == pinContainer)
            {
                pinContainerFound = true;
                
                // Get the previous pin in the chosen layer
                int nextPinID = ((PinContainer)layer).getPrevPin(pinID);
                if (nextPinID != -1)
                {
                    return nextPinID;
                }
            }
        }
        
        return -1;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * AllLayers version of getNextPin()
     */
    public int getAllLayersNextPin(int pinID)
    {
        // This mirrors getAllLayersPrevPin in forward z order. It skips the traffic, location and
        // non-UI layers. The result is -1 after the last pin of the last eligible layer, with no
        // wrap.
        PinContainer pinContainer = null;
        
        // Always locate the PinContainerLayerID present that has this pin
        boolean pinContainerFound = false;
        if (pinID == -1) // No need to search the PinContainer if the search is a getFirstPin() query
        {
            pinContainerFound = true;
        }
        else
        {
            pinContainer = getPinContainer(pinID);
            if (pinContainer == null) return -1;
        }
        
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            if (!layer.wantUIEvents()) continue;
            
            if (pinContainerFound)
            {
                // return the first pin in the layer
                // This will return -1 if called on an empty layer
                int firstPin = ((PinContainer)layer).getNextPin(-1);
                if (firstPin != -1)
                {
                    return firstPin;
                }
            }
            
            if (layer == pinContainer)
            {
                pinContainerFound = true;
                
                // Get the next pin in the chosen layer
                int nextPinID = ((PinContainer)layer).getNextPin(pinID);
                if (nextPinID != -1)
                {
                    return nextPinID;
                }
            }
        }
        
        return -1;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * AllLayers version of getPinCount()
     */
    public int getAllLayersPinCount()
    {
        int pinCount = 0;
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            pinCount += ((PinContainer)layer).getPinCount();
        }
        
        return pinCount;
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * AllLayers version of removeAllPins()
     */
    public void removeAllLayersAllPins()
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if (layer == mTrafficIncidentsLayer) continue;
            
            ((PinContainer)layer).removeAllPins();
        }
    }
    
    //---------------------------------------------------------------------------------------
    /**
     * AllLayers version of zoomToAllPinsIntoRect()
     */
    public boolean zoomToAllLayersAllPinsIntoRect(Rectangle rectangle)
    {
        // Find the top left bottom right corners for the rectangle based on the
        // information in the layer
        Coordinates minCoordinates = new Coordinates(180.0, 180.0);
        // Min starts at 180 and max at -180, so the first pin found replaces both.
        Coordinates maxCoordinates = new Coordinates(-180.0, -180.0);
        boolean atleastOne = false;
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            if (!layer.wantUIEvents()) continue;
            
            // Add padding to the bounding box if the rectangle is null
            boolean addPadding = (rectangle == null);
            
            atleastOne |= ((PinLayer)layer).getZoomToAllPinsCoords(minCoordinates, maxCoordinates, addPadding);
        }
        
        if (!atleastOne) return false;
        
        mDefaultPinLayer.startDelayDrawingTimer();
        
        // Determine the maximum zoom level allowed for zooming into the rectangle based
        // on the rectangle passed by the user
        int maxZoomLevel = 19;
        if (rectangle == null) maxZoomLevel = 15;
        
        zoomToBoundingBox(minCoordinates, maxCoordinates, rectangle, false, maxZoomLevel, true);
        return true;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean showAllPOILayers(boolean visibility)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            Layer layer = vector.elementAt(i);
            // The default pin layer is included along with all custom overlay layers.
            if ((layer == mTrafficIncidentsLayer) || (layer == mLocationLayer)) continue;
            
            setLayerVisibility(layer, visibility);
        }
        
        return true;
    }

    //---------------------------------------------------------------------------------------
    public boolean onShortcutEvent(KeyEvent keyEvent)
    {
        boolean processed = false;
        // Events go through the layers in reverse z order. Dispatch stops at the first layer that
        // wants UI events and reports the event as handled.
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onShortcutEvent(keyEvent);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onKeyEvent(KeyEvent keyEvent)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onKeyEvent(keyEvent);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onTrackballEvent(TrackballEvent motionEvent)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onTrackballEvent(motionEvent);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onScaleEvent(ScaleEvent scaleEvent)
    {
    	// A scale event is always part of a multi-touch gesture
    	mIsMultiTouchEvent = true;
    	
    	boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onScaleEvent(scaleEvent);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onTouchEvent(TouchEvent touchEvent)
    {
    	// A new gesture starts on ACTION_DOWN; it stays multi-touch once more
    	// than one pointer has been seen.
    	mIsMultiTouchEvent = touchEvent.getMotionEvent().getAction() != MotionEvent.ACTION_DOWN &&
    						(mIsMultiTouchEvent || touchEvent.getMotionEvent().getPointerCount() > 1);
    	
    	boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onTouchEvent(touchEvent);
        }
        
        return processed;
    }
    
  //---------------------------------------------------------------------------------------
    public boolean onDirectionalEvent(DirectionEvent motionEvent)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onDirectionalEvent(motionEvent);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onFling(e1, e2, velocityX, velocityY);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onDown(MotionEvent ev)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0;  i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onDown(ev);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onLongPress(MotionEvent ev)
    {
    	// Ignore long presses during a multi-touch gesture
    	if (mIsMultiTouchEvent) return false;
    	
    	boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onLongPress(ev);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onShowPress(MotionEvent ev)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onShowPress(ev);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onSingleTapConfirmed(MotionEvent ev)
    {
    	// Ignore taps during a multi-touch gesture
    	if (mIsMultiTouchEvent) return false;

    	boolean processed = false;
    	// Touch coordinates are truncated to whole pixels.
    	int touchPixelX = (int)ev.getX();
    	int touchPixelY = (int)ev.getY();
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();

        // Check to see if the event is in any of the visible bubbles
        for (int i = 0; i < vector.size(); i++)
        {
        	Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;

            // A tap inside any visible bubble takes priority over pin selection.
            if (((PinContainer)layer).isTapInsideBubble(touchPixelX, touchPixelY))
            {
            	processed = true;
            	break;
            }
        }
        
        // If the event occurred in one of the bubbles do not process any further
        if (processed)
        {
            // Every layer that wants UI events is told of the bubble tap, not only the one whose
            // bubble was hit.
            for (int i = 0; i < vector.size(); i++)
            {
            	Layer layer = vector.elementAt(i);
                if (!layer.wantUIEvents()) continue;
                ((PinContainer)layer).handleTapInBubble(touchPixelX, touchPixelY);
            }
            return true;
        }
        
        // First get the selected pin container
        PinContainer pinContainer = getSelectedPinContainer();
        
        // If no pin container that wants UI events is selected then just select
        // the very first pin that is available on the screen that corresponds
        // to this pixel x and y
        if (pinContainer == null || !pinContainer.wantUIEvents())
        {
            // With no selected pin in a layer that wants UI events, selection restarts from the
            // first pin at the spot.
            return selectFirstPinAtLocation(touchPixelX, touchPixelY);
        }
        
        // If a pin container is selected, then do a search starting at the current
        // selected pin in this pin container. If a pin in this pin container
        // does not exist, or all of the pins in this pin container are over,
        // go to the next pin container
        int pinID = pinContainer.getSelectedPinID();
        int nextPinID = pinContainer.getNextPinAtLocation(pinID, touchPixelX, touchPixelY);

        // If the pin container had no pins at the pixel x and y position,
        // then we need to get the next pin container
        PinContainer nextPinContainer = pinContainer;
        // Repeated taps at the same spot step through overlapping pins. The search starts after
        // the selected pin in its own container, then moves through the following containers in z
        // order, wrapping around. It ends once it is back at the starting container.
        while (nextPinID == -1)
        {
        	nextPinContainer = getNextPinContainer(nextPinContainer);
        	// When the walk wraps back to the starting container, this asks for its first pin at
        	// the spot again. That pin can be the one already selected, so the cycle starts over
        	// instead of stopping.
        	nextPinID = nextPinContainer.getFirstPinAtLocation(touchPixelX, touchPixelY);
        	
        	// If we reached the end of the sequence then
        	// we got back to the original starting pin container.
        	if (nextPinContainer == pinContainer) break;
        }
        
        // If none of the containers have any more pins at this location, then
        // return false to indicate that nothing was selected
        if (nextPinID == -1)
        {
            // If no container has a pin at the spot, any current selection is cleared.
            unselectAllPins();
            return false;
        }
        
        Pin pin = getPin(nextPinID);
        
        // First check with the application to see if the pin should even
        // be selected or not.
        boolean dontSelect = false;
        // If the ID no longer resolves to a pin, the listener is not asked but selection is still
        // attempted.
        if (pin != null)
        {
            dontSelect = getOwner().getMapEventListener().onPinTouched(nextPinID, false);
        }

        // Select the pin at the location, unless the application has overridden
        // the selection. If the application has overridden selection of
        // the pin, it still returns true.
        if (!dontSelect)
        {
        	nextPinContainer.selectPin(nextPinID, true);
        }
        
        return true;
     }
    
    //---------------------------------------------------------------------------------------
    public boolean onSingleTapUp(MotionEvent ev)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onSingleTapUp(ev);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public boolean onDoubleTap(MotionEvent ev)
    {
        boolean processed = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i++)
        {
            if (processed) break;
            
            Layer layer = vector.elementAt(i);
            if (!layer.wantUIEvents()) continue;
            processed = layer.onDoubleTap(ev);
        }
        
        return processed;
    }
    
    //---------------------------------------------------------------------------------------
    public int getNumOffScreenTiles()
    {
        // This counts the owner's off-screen POI tile entries, not tiles held by this manager.
        return ((TileMapControl) getOwner()).getPOIOffScreenTileEntries().size();
    }

    //---------------------------------------------------------------------------------------
    public POILayer getAllLayersObject()
    {
        return mAllLayers;
    }
} // End of PinLayerManager
