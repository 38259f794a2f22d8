package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.navbuilder.cache.Cache;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.ManeuverList;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Point;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.android.NBIAndroidEventListener;
import com.alvatec.location.Location;
import com.alvatec.map.android.internal.GestureHandler;
import com.alvatec.map.android.internal.GestureHandlerAbstractLayer;
import com.alvatec.map.android.internal.GestureHandlerListener;
import com.alvatec.map.android.internal.ScaleGesture;
import com.alvatec.map.android.internal.ScaleGestureHandlerListener;
import com.alvatec.map.internal.event.DirectionEvent;
import com.alvatec.map.internal.event.ScaleEvent;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.event.TrackballEvent;
import com.alvatec.map.internal.resource.Resource;
import com.alvatec.map.internal.tilemap.DebugFormatter;
import com.alvatec.map.internal.tilemap.MapEventListener;
import com.alvatec.map.internal.tilemap.MapTransform;
import com.alvatec.map.internal.tilemap.TileMapControl;

/**
 * Android specific TileMap implementation that translates system events to TileMapControl methods 
 * 
 */
class TileMapView extends View implements NBIAndroidEventListener {    
    public static final String TAG = "TileMapView";

    /**
     * Prefix for mapToURL. It ends at the query separator, so "center=" is always the first
     * parameter, which mapFromURL relies on when it reads the longitude up to the first "&".
     */
    private static final String MAP_SERVER = "http://tiles.example/map/map?";
    
    private MapView mMapView;

    /**
     * Cleared once by doDestroy. Every public entry point checks it, directly or through
     * isInitialized, so nothing reaches the map control or the listeners after destruction.
     */
    private boolean mAlive = true;

    /**
     * Null until setConfiguration runs. Each later setConfiguration destroys the old control and
     * replaces it.
     */
    private TileMapControl mTileMapControl;
    private Paint mPaint;
    private MapConfiguration mMapConfiguration;
    
    /**
     * Last type accepted by setMapViewType. mapToURL reads it back to pick the type letter.
     */
    private int mMapViewType;
    /**
     * Filled lazily by getAllLayersObject. setConfiguration drops it because it comes from the
     * current control's pin layer manager.
     */
    private POILayer mAllLayers;
    
    /**
     * Stays null when the gesture handler cannot be created. Touch and long-press handling then
     * skip it.
     */
    private GestureHandler mGestureHandler; 

    /**
     * Handed to the map control when setConfiguration creates it. setHandler has to run before
     * setConfiguration for the control to get it.
     */
    private Handler mHandler;
    
    private OnMapTrackingChangeListener mMapTrackingChangeListener;
    private MapView.OnLayerVisibleChangeListener mMapTrafficVisibleChangeListener;
    private MapView.OnMapPaintListener mMapPaintListener;
    private MapView.OnMapResizeListener mMapResizeListener;
    private MapView.OnPinEventListener mPinEventListener;
    private MapView.OnKeyEventListener mKeyEventListener;
    private MapView.OnMapCenterAndZoomChangeListener mMapCenterAndZoomChangeListener;
    
    /**
     * Constructor 
     * 
     * @param context Context
     * @param mapView MapView
     */
    public TileMapView(Context context, MapView mapView) {
        super(context);
        
        initTileMapView(context, mapView);
    }

    void setOnMapEventListener(OnMapEventListener listener) {
        
    }
    
    boolean onMapEvent(com.alvatec.map.android.internal.MapEvent e) {
        return false;
    }
    
    /**
     * Sets up paint, gesture detection and focus. A failure to create the gesture handler is only
     * printed. The view still handles keys and trackball, and raw touch events still go to the map
     * control.
     */
    void initTileMapView(Context context, MapView mapView) {
        mMapView = mapView;
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        
        mAlive = true;
        
        try {
            mGestureHandler = GestureHandlerAbstractLayer.getGestureHandler();
            if (mGestureHandler != null) {
                mGestureHandler.startDetector(context, 
                        new MapViewGestureListener(), new MapViewScaleGestureListener());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        //enable key handler and trackball
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
        
        DebugFormatter.log(TAG, "constructor");
    }

    void setHandler(Handler handler){
        mHandler = handler;
    }
    
    /**
     * Tears everything down once. Later calls return at the first check, so onContextDestroy,
     * onMapActivityDestroy and onStartLingerTimer can all fire without destroying the control
     * twice.
     */
    private void doDestroy() {
        if (!mAlive) {
            return;
        }
        // The flag is cleared before the fields are nulled, so callers that check mAlive stop
        // using those fields.
        mAlive = false;
        
        mMapView = null;
        
        mGestureHandler = null;
        
        mMapCenterAndZoomChangeListener = null;
        
        mKeyEventListener = null;
        
        mPinEventListener = null;
        
        mMapResizeListener = null;
        
        mMapPaintListener = null;
        
        mMapTrafficVisibleChangeListener = null;
        
        mMapTrackingChangeListener = null;
        
        if (mTileMapControl != null) {
            mTileMapControl.destroy();
        }
        mTileMapControl = null;
        
        mPaint = null;
        
        mHandler = null;
        
        //
        // Deregister the event listener after destroying mTileMapControl.
        //
        if (mMapConfiguration != null) {
            // de-register 
            NBIContextImpl ctx = (NBIContextImpl) mMapConfiguration.getNBIContext().getInternalObject();
            if (ctx != null) { // awkward , but possible
                ctx.unregisterMapEventListener(this);
            }
            mMapConfiguration = null;
        }
        
        //Clear cache
        Cache.clear(false);                   
    }
    
    public void onContextDestroy() {
        doDestroy();
    }

    /**
     * Only the activity that owns this view's context destroys the view, and the comparison is by
     * reference. For any other activity the control is only synced, with cleanup and without a
     * connection check.
     */
    public void onMapActivityDestroy(Context context) {
        if (mAlive) {
            if (context != getContext()) {
                // another activity is destroyed: only sync the map control
                if (mTileMapControl != null) {
                    mTileMapControl.sync(false/*checkConnection*/,true/*cleanup*/);
                }
            } else {
                doDestroy();
            }
        }
    }

    public void onLowMemory() {
        if (mTileMapControl != null) {
            mTileMapControl.onLowMemory();
        }
    }

    /**
     * Destruction happens as soon as the linger timer starts. onCancelLingerTimer does not bring
     * the view back.
     */
    public void onStartLingerTimer() {
        doDestroy();
    }

    public void onCancelLingerTimer() {
        // nothing to do
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout before setConfiguration is ignored. The control then starts with the size from
        // getScreenRect.
        if (!isInitialized()) return;
        
        if (changed){
            // Rectangle takes x, y, width, height. For example l=0, t=50, r=480, b=800 gives (0,
            // 50, 480, 750). Only a changed frame is pushed.
            mTileMapControl.setScreenRectangle(new Rectangle(l, t, r-l, b-t));
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn before a configuration exists or after destruction.
        if (!isInitialized()) return;
        
        mTileMapControl.onDraw(canvas);
    }
    
/**
 * Gets current zoom level in unit zoom level 
 *
 * @return  Zoom level (if the current zoom is higher than max zoom level, then max zoom level
 *                      is returned; on the other hand, if the current zoom is smaller than min
 *                      zoom level, then min zoom level is returned)
 */
    public int getZoomLevel() {
        if(!isInitialized())
            return -1;
        
        int zoomLevel = -1;    
        
        // The control keeps its own zoom scale. This converts to unit levels and clamps, so the
        // result always lies within getMinZoomLevel..getMaxZoomLevel.
        zoomLevel = mTileMapControl.toUnitZoomLevel(mTileMapControl.getZoomLevel());
        if(zoomLevel < mTileMapControl.getMinUnitZoomLevel())
            zoomLevel = mTileMapControl.getMinUnitZoomLevel();
        else if(zoomLevel > mTileMapControl.getMaxUnitZoomLevel())
            zoomLevel = mTileMapControl.getMaxUnitZoomLevel();   
        
        return zoomLevel;
    }
    
/**
 * Gets maximum unit zoom level
 *
 * @return  Max unit zoom level
 */    
    public int getMaxZoomLevel() {        
        if(!isInitialized())
            return -1;
        
        return mTileMapControl.getMaxUnitZoomLevel();
    }
    
/**
 * Gets minimum unit zoom level
 *
 * @return  Min unit zoom level
 */    
    public int getMinZoomLevel() {
        if(!isInitialized())
            return -1;
        
        return mTileMapControl.getMinUnitZoomLevel();
    }
    
    public Resource getResource() {
        if (!isInitialized())
            return null;
        
        return mTileMapControl.getResource();
    }
    
/**
 * Gets center coordinate of the map
 *
 * @return  Center coordinate
 */    
    public Coordinates getMapCenter() {  
        if(!isInitialized())
            return null;
    
        return mTileMapControl.getCenter();
    }
   
/**
 * Move the center of map to the given coordinate, optionally animating the move.
 *
 * @param center      New center of map (don't need to be center of screen if pan 
 *                    or zoom to bounding box has been used)
 * @param animate     Flag to animate (true) or not (false)
 */
    public void setMapCenter(Coordinates center, boolean animate) {
        if(!isInitialized())
            return;
        mTileMapControl.setCenter(center.getLatitude(), center.getLongitude(), animate, false);          
    }
    
/**
 * Move the center of map to the given coordinate at the given zoom level optionally 
 * animating the move.
 *
 * @param center    New center of the map.  Does not need to be the center of the screen.  
 *                  This coordinate will be centered at screen after setCenterAndZoomLevel 
 *                  finishes.
 * @param zoomLevel New zoom level; clamped to the min and max zoom level
 * @param animate   Flag to animate (true) or not (false)
 */    
    public void setCenterAndZoomLevel(Coordinates center, int zoomLevel, boolean animate) 
                                                                throws IllegalArgumentException {  
        if(!isInitialized())
            return;
        // Out-of-range levels are clamped here, whereas setZoomLevel rejects them.
        if(zoomLevel < getMinZoomLevel())
            zoomLevel = getMinZoomLevel();
        else if(zoomLevel > getMaxZoomLevel())
            zoomLevel = getMaxZoomLevel();
        // Conversion to the control's scale happens after clamping, because the bounds are in unit
        // levels.
        zoomLevel = mTileMapControl.fromUnitZoomLevel(zoomLevel); // convert to zoom level
            
        mTileMapControl.setCenterAndZoom(center.getLatitude(), center.getLongitude(), zoomLevel, 
                animate, false);              
    }
   
/**
 * Sets zoom level.
 *
 * @param zoomLevel Zoom level to set
 * @param animate   Flag to animate (true) or not (false)
 *
 * @return  True if zoom level is set, false otherwise (give zoomLevel is invalid)
 */   
    public boolean setZoomLevel(int zoomLevel, boolean animate) {  
        // Calls through the public overload reach the control with byUser false.
        return setZoomLevel(zoomLevel, animate, false);
    }
    
    private boolean setZoomLevel(int zoomLevel, boolean animate, boolean byUser) {  
        if(!isInitialized())
            return false;
        
        // An out-of-range level returns false and leaves the map unchanged.
        if(zoomLevel < getMinZoomLevel() || zoomLevel > getMaxZoomLevel())
            return false;
        
        zoomLevel = mTileMapControl.fromUnitZoomLevel(zoomLevel); // convert to zoom level
        
        mTileMapControl.setZoomLevel(zoomLevel, animate, byUser);
        
        return true;
    }
    
/**
 * Zooms out by one unit.  It calls setZoomLevel( int zoomLevel ).
 */    
    public void zoomOut(boolean animate, boolean byUser) {
        if(!isInitialized())
            return;
        
        // At the minimum level nothing happens; otherwise the zoom steps down one unit from the
        // clamped current level.
        int curZoomLevel = getZoomLevel();
        if (curZoomLevel > getMinZoomLevel()) {
            setZoomLevel(curZoomLevel - 1, animate, byUser);
        }        
    }
    
/**
 * Zooms in by one unit.  It calls setZoomLevel( int zoomLevel ).
 */    
    public void zoomIn(boolean animate, boolean byUser) {
        if(!isInitialized())
            return;
        
        // At the maximum level nothing happens; otherwise the zoom steps up one unit from the
        // clamped current level.
        int curZoomLevel = getZoomLevel();
        if (curZoomLevel < getMaxZoomLevel()) {
            setZoomLevel(curZoomLevel + 1, animate, byUser);
        }           
    }

/**
 * Gets the TileMapControl instance
 *
 * @return TileMapControl instance
 */     
    public TileMapControl getTileMapControl() {
        // Returns null before setConfiguration as well as after destruction.
        if (!mAlive)
            return null;
        return mTileMapControl;
    }

/**
 * Moves and zooms the view to use the given bounding box.  The given bounding box will be
 * centered and the view zoomed in or out as necessary.
 *
 * @param   point1   Upper right or upper left corner point of the bounding box
 * @param   point2   Lower right or lower left corner point of the bounding box
 * @param   animate  Flag to animate (true) or not (false)
 */
    public void zoomToBoundingBox(Coordinates point1, Coordinates point2, boolean animate) {
        if(!isInitialized())
            return;
        mTileMapControl.zoomToBoundingBox(point1, point2, animate, false);
    }
    
/**
 * Check if the map is animating
 *
 * @return True if the map is animating for any of pan, zoom and pan-and-zoom, 
 *          False otherwise
 */    
    public boolean isAnimating() {
    	if(!isInitialized())
            return false;
    	if (mTileMapControl.getAnimationController() != null && mTileMapControl.getAnimationController().isPanAnimate())
    		return true; // a pan runs on the view's animation and sets no animation flag
    	return mTileMapControl.isAnimating();
    }
    
/**
 * Cancel current animation
 */   
    public void cancelAnimation() {
    	if(!isInitialized())
            return;
        mTileMapControl.cancelAnimation();
    }

/**
 * Sets an OnMapCenterAndZoomChangeListener
 *
 * @param   listener OnMapCenterAndZoomChangeListener to be triggered when the map has been panned and/or zoomed
 */    
    public void setOnMapCenterAndZoomChangeListener(MapView.OnMapCenterAndZoomChangeListener listener) {
        if (!mAlive)
            return;
    	mMapCenterAndZoomChangeListener = listener;
    }
    
    /**
     * Fallback that TileMapControlListener calls when no app listener exists or the app listener
     * returns false. This version does nothing.
     */
    protected boolean onMapCenterAndZoomChange(double lat, double lon, double newZoom, boolean animating, boolean byUserAction) {
        return false;
    }
    
    /**
     * Sets an OnPinEventListener to the map
     * 
     * @param listener OnPinEventListener to set to
     */    
    public void setOnPinEventListener(MapView.OnPinEventListener listener) {
        if (!mAlive)
            return;
        mPinEventListener = listener;
    }
    
    /**
     * Sets an OnKeyEventListener to the map
     * 
     * @param listener OnKeyEventListener to set to
     */    
    public void setOnKeyEventListener(MapView.OnKeyEventListener listener) {
        if (!mAlive)
            return;
        mKeyEventListener = listener;
    }
    
    protected boolean onPinDropEvent(int x, int y) {
        // see onPinDropEvent in TileMapControlListener
        return false;
    }
    
    public void onPinDroppedEvent(int pinID) {
        // see onPinDroppedEvent in TileMapControlListener
    }
    
    public void onPinSelectedEvent(int pinID) {
        // see onPinSelectedEvent in TileMapControlListener
    }

    protected boolean onPinTouched(int pinID, boolean inBubble) {
        // see onPinTouched in TileMapControlListener
        return false;
    }
    
    protected boolean onPinDragRequest(int pinID) {
        // see onPinDragRequest in TileMapControlListener
        return false;
    }

    protected boolean onPinDragEnd(int pinID, Coordinates moveTo) {
        // see onPinDragEnd in TileMapControlListener
        return false;
    }
    
    public Rectangle onPinBubbleGetRectangle(int pinID, int x, int y) {
        // see onPinBubbleGetRectangle in TileMapControlListener
        return null;
    }
    
    public void onPinBubbleDraw(Canvas canvas, int pinID, int x, int y) {
        // see onPinBubbleDraw in TileMapControlListener
    }
    
    public void onPinTrafficBubbleTouched(TrafficIncident incident) {
        // see onPinTrafficBubbleTouched in TileMapControlListener
    }
    
   /**
    * Sets an map paint event listener to the map
    * 
    * @param listener OnMapPaintEventListener to set to
    */
  public void setOnMapPaintListener(MapView.OnMapPaintListener listener) {
      if (!mAlive)
          return;
     mMapPaintListener = listener;
  }
  
  protected boolean onMapPaint(Canvas canvas) {
      return false;
  }
  
   /**
    * Sets an map resize event listener to the map
    * 
    * @param listener OnMapResizeEventListener to set to
    */
  public void setOnMapResizeListener(MapView.OnMapResizeListener listener) {
     // Unlike most setters, this one stores the listener even after destruction.
     mMapResizeListener = listener;
  }
  
  protected boolean onMapResize() {
      // see onMapResize in TileMapControlListener
      return false;
  }
   
   /**
    * Sets an OnMapTrafficVisibleChangeListener to the map
    * 
    * @param listener OnMapTrafficVisibleChangeListener to set to
    */    
    public void setOnMapTrafficVisibleChangeListener(MapView.OnLayerVisibleChangeListener listener) {
        if (!mAlive)
            return;
        mMapTrafficVisibleChangeListener = listener;
    }
    
    protected boolean onTrafficVisibleChange(boolean showTraffic, boolean byUserAction) {
        // see onTrafficVisibleChange in TileMapControlListener
        return false;
    }
    
    protected boolean onRouteVisibleChange(boolean showRoute, boolean byUserAction) {
        // see onRouteVisibleChange in TileMapControlListener
        return false;
    }
    public boolean onTrafficIncidentsVisibleChange(boolean showTrafficIncidents, boolean byUserAction) {
        // see onTrafficIncidentsVisibleChange in TileMapControlListener
        return false;
    }
    
    /**
     * Stores the listener even after destruction. It shares its field with
     * setOnTrafficVisibleChangeCallback, so whichever of the two is called last wins.
     */
    public void setOnMapTrackingChangeListener(OnMapTrackingChangeListener listener) {
        mMapTrackingChangeListener = listener;
    }
    
    /*package*/ void setOnTrafficVisibleChangeCallback(OnMapTrackingChangeListener listener) {
        if (!mAlive)
            return;
        // Same field as setOnMapTrackingChangeListener.
        mMapTrackingChangeListener = listener;
    }

    /*package*/
    boolean onMapTrackingChange(boolean tracking, boolean followMeMode) {
        return false;
    }

     public boolean mapUpdateLocation(Coordinates coord, int errorRadius, 
            boolean moveMap, boolean zoomMap, boolean animate) {
         if (!isInitialized())
             return false;
         
        return mTileMapControl.mapUpdateLocation(coord, errorRadius, 
                moveMap, zoomMap, animate, false);
     }
     
     /**
      * Update current(source) location
      * 
      * @param location Location to be updated
      * @param showHeading show heading on the map if the heading information is available
      * @param moveMap move map to the new location
      * @param zoomMap zoom map to the optimized zoom level
      * @param animate animate moving from center (current location) to new location
      * 
      * @return true if the map updates the location, otherwise false
      */
     public boolean mapUpdateLocation(Location location, boolean showHeading,
             boolean moveMap, boolean zoomMap, boolean animate) {
         if (!isInitialized())
             return false;
         
         return mTileMapControl.mapUpdateLocation(location, showHeading, 
                 moveMap, zoomMap, animate, false);
     }
     
     /**
      * Get the current location
      * 
      * @return Current location set by mapUpdateLocation() method
      */
     public Coordinates mapGetLocation() {
         if (!isInitialized())
             return null;
         return mTileMapControl.mapGetLocation();
     }
     
     /**
      * Shows or hides current location. 
      * 
      * @param onOff true to show current location, false to hide current location
      * 
      * @return true if the map enables or disables current location, otherwise false
      */
     public boolean mapShowLocation(boolean onOff) {
         if (!isInitialized())
             return false;
         return mTileMapControl.mapShowLocation(onOff);
     }
      
   /**
     * Dropping a pin at the given x, y
     * @param x X coordinate to drop the pin
     * @param y Y coordinate to drop the pin
     * @return the pin ID of the dropped pin
     */
    public int dropPin(int x, int y) {
        if (!isInitialized())
            return -1;
        return mTileMapControl.dropPin(x, y);
    }
    
    /**
     * Cancels dropping a pin
     */
     public void cancelPinDrag() {
         if (!isInitialized())
             return;
         mTileMapControl.cancelPinDrag();
     }
     
     /**
      * Sets a pin as a dropped pin.
      * @param pin Pin to be dropped
      */
     public void setPinDuringDrag(Pin pin) {
         if (!isInitialized())
             return;
         mTileMapControl.setPinDuringDrag(pin);
     }

    /**
     * Adds pin to the default pin layer
     * 
     * @param pin Pin object  
     * @param selected   Indicates whether the added pin will be selected (true) or not (false);
     *                   Only one pin in the screen or map can be selected. So when more than 
     *                   one pin are assigned to be selected, only the pin with the highest 
     *                   pin-ID is selected; if none of the added pins are assigned to be 
     *                   selected, a selected pin as a result of the last pin selection remains
     *                   selected (that is, it will remain to be selected).
     * @param zoom       Zoom flag passed on to the map control
     *
     * @return Pin-ID of the added pin
     */
    public int addPin(Pin pin, boolean selected, boolean zoom) {
        if(!isInitialized())
            return -1;
        // use default pin layer
        return addPin(mTileMapControl.getPinLayerManager().getDefaultPOILayer(), pin, 
                selected, zoom);
    }    
    
    /**
     * Adds pin to the map with a pin layer
     * 
     * @param poiLayer   Pin layer to add pin
     * @param pin        Pin object  
     * @param selected   indicates whether the added pin will be selected (true) or not (false);
     *                   only one pin in the screen or map can be selected. So when more than 
     *                   one pin are assigned to be selected, only the pin with the highest 
     *                   pin-ID is selected; if none of the added pins are assigned to be 
     *                   selected, a selected pin as a result of the last pin selection remains
     *                   selected (that is, it will remain to be selected).
     * @param zoom       Zoom flag passed on to the map control
     * @return Pin-ID of the added pin
     */
    public int addPin(POILayer poiLayer, Pin pin, boolean selected, boolean zoom) {
        // A missing layer or pin, or an unaccepted type, returns -1 before the control is touched.
        if (!isInitialized() || poiLayer == null || pin == null)
            return -1;
        int type = pin.getPinType();
        // only pin types 1..7 and 12 are accepted
        if ( !(type >= 1 && type <= 7) && 
             type != 12 )
            return -1;
        
        return mTileMapControl.addPin(poiLayer, pin, selected, zoom, false);
    }
    
/**
 * Deselect all currently selected pins, if any
 */ 
    public void deselectAllPins() {
        if(!isInitialized())
            return;
        mTileMapControl.unselectAllPins();
    }

    /**
     * Gets number of pins added to the default pin layer.
     * 
     * @return Number of pins added to the default pin layer
     */
    public int getPinCount() {
        if (!isInitialized())
            return 0;
        return getPinCount(mTileMapControl.getPinLayerManager().getDefaultPOILayer());
    }

    /**
     * Gets number of pins added to the given pin layer.
     * 
     * @param poiLayer POI layer to get pin count
     * @return Number of pins added to the pin layer
     */
    public int getPinCount(POILayer poiLayer) {
        if (!isInitialized() || poiLayer == null)
            return 0;
        return mTileMapControl.getPinCount(poiLayer);
    }

/**
 * Gets the pin with the given ID
 *
 * @return  Pin with the given ID
 */
    public Pin getPin(int pinID) {
        if(!isInitialized())
            return null;
        return mTileMapControl.getPin(pinID);
    }
    
    /**
     * Gets the pin ID of next pin in the default pin layer.
     * 
     * @param pinID Current pin ID
     * @return The pin ID of next pin, or -1 if current pin ID is last pin id or the map is not existed or pin id does not exist
     */
    public int getNextPin(int pinID) {
        if (!isInitialized())
            return -1;
        return getNextPin(mTileMapControl.getPinLayerManager().getDefaultPOILayer(), pinID);
    }
    
    /**
     * Gets the pin ID of next pin in the given pin layer.
     * 
     * @param poiLayer POI layer
     * @param pinID Current pin ID
     * @return The pin ID of next pin, or -1 if current pin ID is last pin id or the map is not existed or pin id does not exist
     */
    public int getNextPin(POILayer poiLayer, int pinID) {
        if (!isInitialized() || poiLayer == null)
            return -1;
        return mTileMapControl.getNextPin(poiLayer, pinID);
    }
    
    /**
     * Gets the pin ID of previous pin in the default pin layer.
     * 
     * @param pinID Current pin ID
     * @return The pin ID of previous pin, or -1 if current pin ID is last pin id or the map is not existed or pin id does not exist
     */
    public int getPrevPin(int pinID) {
        if (!isInitialized())
            return -1;
        return getPrevPin(mTileMapControl.getPinLayerManager().getDefaultPOILayer(), pinID);
    }
    
    /**
     * Gets the pin ID of previous pin in the given pin layer.
     * 
     * @param poiLayer POI layer
     * @param pinID Current pin ID
     * @return The pin ID of previous pin, or -1 if current pin ID is last pin id or the map is not existed or pin id does not exist
     */
    public int getPrevPin(POILayer poiLayer, int pinID) {
        if (!isInitialized() || poiLayer == null)
            return -1;
        return mTileMapControl.getPrevPin(poiLayer, pinID);
    }

/**
 * Gets ID of currently selected pin
 *
 * @return  Pin-ID of currently selected pin
 */
    public int getSelectedPin() {
        if(!isInitialized())
            return -1;
        return mTileMapControl.getSelectedPinID();
    }

    /**
     * Removes all the pins in the default pin layer
     */
    public void removeAllPins() {
        if (!isInitialized())
            return;
        removeAllPins(mTileMapControl.getPinLayerManager().getDefaultPOILayer());
    }
    
    /**
     * Removes all the pins in the given pin layer
     */
    public void removeAllPins(POILayer poiLayer) {
        if (!isInitialized() || poiLayer == null)
            return;
        
        mTileMapControl.removeAllPins(poiLayer);
    }
   
/**
 * Remove pin from the system
 * 
 * @param pinID ID of pin to be removed
 */
    public void removePin(int pinID) {
        if(!isInitialized())
            return;
        mTileMapControl.removePin(pinID);
    }

    /**
     * Sets a pin as current selected pin
     * @param pinID The pinID of pin to be selected
     * @return true if a pin is selected, otherwise false
     */
    public boolean selectPin(int pinID) {
        if (!isInitialized())
            return false;
        return mTileMapControl.selectPin(pinID, false);
    }
    
    /**
     * Sets a pin as current selected pin
     * @param pin The pin to be selected
     * @return true if a pin is selected, otherwise false
     */
    public boolean selectPin(Pin pin) {
        if (!isInitialized())
            return false;
        return mTileMapControl.selectPin(pin, false);
    }

/**
 * Sets a pin with pinID with the pin specified
 *
 * @param pinID ID of the pin to be updated
 * @param pin   Pin to be set
 * @param selected   indicates whether the updated pin will be selected (true) or not (false);
 *                   only one pin in the screen or map can be selected. So when more than 
 *                   one pin are assigned to be selected, only the pin with the highest 
 *                   pin-ID is selected; if none of the added pins are assigned to be 
 *                   selected, a selected pin as a result of the last pin selection remains
 *                   selected (that is, it will remain to be selected).
 * @return  True if pin is set, false otherwise 
 */
    
    public boolean setPin(int pinID, Pin pin, boolean selected) {
        if(!isInitialized())
            return false;
        return mTileMapControl.setPin(pinID, pin, selected, false);
    }
    
    public boolean setPinImage(int pinID, PinImage pinImage) {
        if(!isInitialized())
            return false;
        return mTileMapControl.setPinImage(pinID, pinImage);
    }

    public boolean setStandardPinImage(int pinType, PinImage pinImage) {
        if(!isInitialized())
            return false;
        return mTileMapControl.setStandardPinImage(pinType, pinImage);
    }

/**
 * Routine to zoom to all the pins added to the system
 *
 * @param rect      Bounding rectangle to define an area where the pins are to be put into 
 *                  (top-left coordinates and dimension only)
 *
 * @return  True if pins are set within the bounding rectangle successfully, false otherwise
 */    
    public boolean zoomToAllPinsIntoRect(Rectangle rect) {
        if(!isInitialized())
            return false;
        return zoomToAllPinsIntoRect(mTileMapControl.getPinLayerManager().getDefaultPOILayer(), rect);
    }
    
    /**
     * Routine to zoom to all the pins added to the pin layer
     * 
     * @param poiLayer POI layer to get range
     * @param rect Bounding rectangle to define an area where the pins are to be put into 
     *             (top-left coordinates and dimension only)
     * @return true if pins are set within the bounding rectangle successfully, false otherwise
     */
    public boolean zoomToAllPinsIntoRect(POILayer poiLayer, Rectangle rect) {
        if (!isInitialized() || poiLayer == null)
            return false;
        return mTileMapControl.zoomToAllPinsIntoRect(poiLayer, rect, false);
    }

    /**
     * Routine to zoom to a given pin
     *
     * @param pinID    Pin-ID of the pin to be zoom to
     * @param zoomLevel Map zoom level when the map is completely zoomed into the pin
     *
     * @return  True if the map control zoomed to the pin, false otherwise
     */    
    public boolean zoomToPin(int pinID, int zoomLevel) {
       
        if(!isInitialized())
            return false;
        // The caller passes a unit zoom level, and it is converted to the control's scale without
        // clamping.
        return mTileMapControl.zoomToPin(pinID, mTileMapControl.fromUnitZoomLevel(zoomLevel), false);
    }
    
/**
 * Returns map view type
 * 
 * @return Map mode
 */    
    public int getMapViewType() {
        if(!isInitialized())
            return -1;
        return mMapViewType;
    }

 /**
  * Checks if route layer is visible 
  *
  * @return  True if the route layer is visible, false otherwise
  */
    public boolean isRouteLayerVisible() {
        if(!isInitialized())
            return false;
        return mTileMapControl.isRouteLayerVisible();
    }

    /**
     * Checks if the traffic incidents layer is visible 
     * 
     * @return  True if the traffic incidents layer is visible, false otherwise
     */ 
    public boolean isTrafficIncidentsLayerVisible() {
        if (!isInitialized()) {
            return false;
        }
        return mTileMapControl.isTrafficIncidentsLayerVisible();
    }

/**
 * Checks if traffic layer is visible 
 *
 * @return  True if the traffic layer is visible, false otherwise
 */      
    public boolean isTrafficLayerVisible() {
        if(!isInitialized())
            return false;
        return mTileMapControl.isTrafficLayerVisible();
    }

/**
 * Sets map view to MAP (1), SATELLITE (2) or HYBRID (4) mode
 *
 * @param mapView   MAP, SATELLITE or HYBRID mode
 * 
 * @return  True if map view is set successfully, false otherwise
 */        
    public boolean setMapViewType(int mapView) {
        if(!isInitialized())
            return false;
        // Only a recognised type updates mMapViewType. Any other value returns false and leaves
        // the current layer and the recorded type as they were.
        switch(mapView) {
            case MapView.VIEW_MAP:
                mTileMapControl.enableMapLayer();
                mMapViewType = mapView;
                return true;
            case MapView.VIEW_SATELLITE:
                mTileMapControl.enableSatelliteLayer();
                mMapViewType = mapView;
                return true;
            case MapView.VIEW_HYBRID:
                mMapViewType = mapView;
                mTileMapControl.enableHybridLayer();  
                return true;
            default:
                return false;
        }
    }

/**
 * Sets route layer visibility with given routes
 *
 * @param route1        First route
 * @param route2        Second route
 * @param routeColor1   Color of the first route
 * @param routeColor2   Color of the second route
 * @param onOff         set On if route is to be appeared on map, set Off otherwise
 * @param adjust        if true indicates map to be adjusted so that the route 
 *                      will be completely fit into the screen
 * 
 * @return  True if the map is initialized, false otherwise
 */  
    public boolean showRouteLayer(ManeuverList route1, ManeuverList route2, 
            String routeColor1, String routeColor2, boolean onOff, boolean adjust) {
        if(!isInitialized())
            return false;
        mTileMapControl.setRouteLayerVisibility(route1, route2, 
                routeColor1, routeColor2, onOff, adjust, false);
        return true;
    }
    
/**
 * Set traffic layer visibility
 *
 * @param onOff     set On if traffic is overlaid to be appeared on map, 
 *                  set Off otherwise
 *
 * @return  True if the map is initialized, false otherwise
 */        
    public boolean showTrafficLayer(boolean onOff) {
        if(!isInitialized())
            return false;
        mTileMapControl.setTrafficLayerVisibility(onOff, false);
        return true;
    }

/**
 * Shows or hides map pins
 *
 * @param onOff     set On if pins are to be appeared on the map, set Off if otherwise
 *
 * @return  True if the map is initialized, false otherwise
 */      
    public boolean showPinLayer(boolean onOff) {
        if(!isInitialized())
            return false;
        mTileMapControl.setPinLayerVisibility(onOff);
        return true;
    }
    
    /**
     * Shows or hides traffic incidents layer
     * 
     * @param onOff set On if traffic incidents is overlaid to be appeared on map, 
     *                  set Off otherwise
     * @return  True if the map is initialized, false otherwise
     */
    public boolean showTrafficIncidentsLayer(boolean onOff) {
        if(!isInitialized())
            return false;
        mTileMapControl.setTrafficIncidentsLayerVisibility(onOff, false);
        return true;
    }


/**
 * Converts latitude/longitude to x, y coordinate
 *
 * @param  coordinates Coordinates to be converted to x, y coordinate
 *
 * @return  Point object with x, y coordinate
 */    
    public Point convertCoordindatesToMapXY(Coordinates coordinates) {
        if(!isInitialized())
            return null;
        // screenXY[0] receives x and screenXY[1] receives y.
        int[] screenXY = new int[2];
        MapTransform mapTransform = mTileMapControl.getMapTransform(); 
        mapTransform.latLonToScreenPixel(coordinates.getLatitude(), coordinates.getLongitude(), screenXY);
        return new Point(screenXY[0], screenXY[1]);
    }
    
/**
 * Converts x, y coordinate to latitude/longitude
 *
 * @param point Point object to be converted to Coordinates
 * 
 * @return  Latitude/longitude Coordinates for a x, y coordinate
 */    
    public Coordinates convertMapXYToCoordinates(Point point) {
        if(!isInitialized())
            return null;
        // latlon[0] is read as latitude and latlon[1] as longitude.
        double[] latlon = new double[2];
        MapTransform mapTransform = mTileMapControl.getMapTransform(); 
        mapTransform.screenPixelToLatLon(point.getX(), point.getY(), latlon);
        return new Coordinates(latlon[0], latlon[1]);
    }
    
/**
 * Gets current size of the whole map in pixel
 *
 * @return  World map size in pixel
 */    
    public int getWorldMapSize() {
        if(!isInitialized())
            return 0;
        MapTransform mapTransform = mTileMapControl.getMapTransform(); 
        // The size depends on both the transform's current zoom and the configured tile size.
        return mapTransform.getWorldMapSizeInPixels(mapTransform.getZoomLevel(), 
                mTileMapControl.getTileSize());
    }
    
/**
 * Create URL of the current map view
 * @return URL string of the current view's map
 */
    
    public String mapToURL() {
        if(!isInitialized())
            return null;
        Coordinates center = mTileMapControl.getCenter();
        // This is the control-scale zoom, not a unit level. mapFromURL feeds it straight back to
        // mTileMapControl.setZoomLevel, so the two methods must stay in step.
        int zoom = mTileMapControl.getZoomLevel();
        int type = getMapViewType();
        // 'r' is map, 'a' satellite and 'h' hybrid, the same letters mapFromURL reads. Any type
        // other than satellite or hybrid is written as 'r'.
        String typeString = "r";
        if(type == MapView.VIEW_SATELLITE)
            typeString = "a";
        else if(type == MapView.VIEW_HYBRID)
            typeString = "h";
        
        // Both coordinates are truncated to six decimals by getFloatString.
        String mapURL = new String(MAP_SERVER + "center=" + getFloatString(center.getLatitude()) + 
                    "," + getFloatString(center.getLongitude()) + "&zoom=" + zoom + "&type=" + typeString);
        
        Pin pin1 = null;
        Pin pin2 = null;
        // Pins come from the default layer only. Two pins are kept only as a type 1 / type 2 pair
        // in either order. Exactly one pin is always used. Otherwise (no pins, three or more, or a
        // pair that does not match), the selected pin becomes pin1 if there is one.
        int numberOfPins = mTileMapControl.getPinCount(mTileMapControl.getDefaultPOILayer());
        int selectedPin = mTileMapControl.getSelectedPinID();
        // The walk starts from pin ID -1, and each getNextPin call is given the ID returned by the
        // previous one.
        int pinID = -1;
        if(numberOfPins == 2) {
            pinID = mTileMapControl.getNextPin(mTileMapControl.getDefaultPOILayer(), pinID);
            pin1 = mTileMapControl.getPin(pinID);
            pinID = mTileMapControl.getNextPin(mTileMapControl.getDefaultPOILayer(), pinID);
            pin2 = mTileMapControl.getPin(pinID);
            // keep both pins only if they are a type 1 / type 2 pair
            if ((pin1.getPinType() != 1 || pin2.getPinType() != 2) &&
                (pin2.getPinType() != 1 || pin1.getPinType() != 2)) {
                pin1 = null;
                pin2 = null;
            }

        }
        if(numberOfPins == 1) {
            pinID = mTileMapControl.getNextPin(mTileMapControl.getDefaultPOILayer(), pinID);
            pin1 = mTileMapControl.getPin(pinID);
        }
        else if(pin1 == null && pin2 == null){
            if(selectedPin != -1) {
                pin1 = mTileMapControl.getSelectedPin();
            }
        }

        if (pin1 != null) {
            // The place is embedded as the bytes of toByteArray decoded with the platform default
            // charset. mapFromURL turns them back with getBytes().
            mapURL = mapURL + "&place1=" + new String(pin1.getPlace().toByteArray());

            if(pin1.getTitle() != null && pin1.getTitle().length() > 0) {
                // Titles go through makeSafeString, and mapFromURL reverses this with
                // makeUnicodeString. Empty lines are left out.
                mapURL = mapURL + "&pin1line1=" + Place.makeSafeString(pin1.getTitle());
            }
            if(pin1.getSubTitle().length() > 0) {
                mapURL = mapURL + "&pin1line2=" + Place.makeSafeString(pin1.getSubTitle());
            }
            // The pin type is written in decimal. mapFromURL also accepts a 0x-prefixed
            // hexadecimal value.
            mapURL = mapURL + "&pin1Type=" + pin1.getPinType();
        }
        if (pin2 != null) {
            mapURL = mapURL + "&place2=" + new String(pin2.getPlace().toByteArray());  
            if(pin2.getTitle() != null && pin2.getTitle().length() > 0) {
                mapURL = mapURL + "&pin2line1=" + Place.makeSafeString(pin2.getTitle());
            }
            if(pin2.getSubTitle().length() > 0) {
                mapURL = mapURL + "&pin2line2=" + Place.makeSafeString(pin2.getSubTitle());
            }
            mapURL = mapURL + "&pin2Type=" + pin2.getPinType();
        }
        return mapURL;
    }
    
/**
 * Get float string from a float number
 * @param   number Float number to be converted to string
 * @return  Float string
 */
    private String getFloatString(double number) {
        // BigDecimal avoids scientific notation. For example 1.0E-7 becomes "0.00000010", which is
        // then cut to "0.000000".
        String floatString = java.math.BigDecimal.valueOf(number).toPlainString(); // no exponent to cut off
        int decimalPlaces = 6;
        
        // remove extra characters if necessary
        int decimalPosition = floatString.indexOf(".");
        if(decimalPosition != -1) {
            // This truncates rather than rounds: 37.7749295 gives "37.774929" and -122.4194155
            // gives "-122.419415". Strings with six or fewer decimals, or with no point, are
            // returned as they are.
            if(floatString.length() > decimalPosition + decimalPlaces + 1) {
                floatString = floatString.substring(0, decimalPosition + decimalPlaces + 1);
            }
        }
        return floatString;
    }

/**
 * Sets map with URL string
 * @param   mapURL string to be used for setting map
 */    
    public void mapFromURL(String mapURL) {
        // Restores center, zoom, view type and up to two pins from a string laid out as mapToURL
        // writes it. Number or index failures during parsing become IllegalArgumentException
        // carrying the URL. Does nothing before configuration or after destruction.
        double lat, lon;
        int zoom;
        int type = 0;
        byte[] bytePlace1 = null;
        byte[] bytePlace2 = null;
        int indexBegin, indexEnd;  
        int pinType1 = -1;
        int pinType2 = -1;
        String pinLine11 = null;
        String pinLine12 = null;
        String pinLine21 = null;
        String pinLine22 = null;
        int numberOfPins = 0; 
        if(!isInitialized())

            return;
        try{
            // get map center's lat & lon
            indexBegin = mapURL.indexOf("center=");
            // The latitude ends at the first ',' in the whole string and the longitude at the
            // first '&'. center= must therefore come before every other parameter and before any
            // comma.
            indexEnd = mapURL.indexOf(",");
            String latStr = mapURL.substring(indexBegin + "center=".length(), indexEnd);
            // Backslashes are stripped from the latitude only.
            latStr = latStr.replace("\\","");
            lat = Double.parseDouble(latStr);
            indexBegin = indexEnd + 1;
            indexEnd = mapURL.indexOf("&");
            lon = Double.parseDouble(mapURL.substring(indexBegin, indexEnd));
            // get zoom
            indexBegin = mapURL.indexOf("zoom=");
            indexEnd = mapURL.indexOf("&", indexBegin);
            // zoom must be followed by another '&' parameter. If it is last, substring gets -1 and
            // the IndexOutOfBoundsException is reported as an invalid URL.
            zoom = Integer.parseInt(mapURL.substring(indexBegin + "zoom=".length(), indexEnd));
            // get type
            indexBegin = mapURL.indexOf("type=");
            indexEnd = mapURL.indexOf("&", indexBegin);
            // Only the first letter after type= counts. An unknown letter leaves type at 0, and
            // that 0 is passed to setMapViewType.
            if(mapURL.startsWith("r", indexBegin + "type=".length()))
                type = MapView.VIEW_MAP;
            else if(mapURL.startsWith("h", indexBegin + "type=".length()))
                type = MapView.VIEW_HYBRID;
            else if(mapURL.startsWith("a", indexBegin + "type=".length()))
                type = MapView.VIEW_SATELLITE;
            //place1
            indexBegin = mapURL.indexOf("place1=");
            if(indexBegin != -1) {
               // Any place1 means at least one pin; a place2 below raises the count to two.
               numberOfPins = 1;
               indexEnd = mapURL.indexOf("&", indexBegin);
               if(indexEnd != -1) {
                   // Place bytes are encoded with the default charset, the same one mapToURL
                   // decoded them with.
                   bytePlace1 = mapURL.substring(indexBegin + "place1=".length(), indexEnd).getBytes();
               }
               else {
                   bytePlace1 = mapURL.substring(indexBegin + "place1=".length()).getBytes();
               }
            }
            //pinline1
            indexBegin = mapURL.indexOf("pin1line1=");
            if(indexBegin != -1) {
               indexEnd = mapURL.indexOf("&", indexBegin);
               if(indexEnd != -1) {
                   pinLine11 = Place.makeUnicodeString(mapURL.substring(indexBegin + "pin1line1=".length(), indexEnd)); 
               }
               else {
                   pinLine11 = Place.makeUnicodeString(mapURL.substring(indexBegin + "pin1line1=".length())); 
               }
            }
            //pinline2
            indexBegin = mapURL.indexOf("pin1line2=");
            if(indexBegin != -1) {
                indexEnd = mapURL.indexOf("&", indexBegin);
                if(indexEnd != -1) {
                    pinLine12 =  Place.makeUnicodeString(mapURL.substring(indexBegin + "pin1line2=".length(), indexEnd));
                }
                else {
                    pinLine12 =  Place.makeUnicodeString(mapURL.substring(indexBegin + "pin1line2=".length()));
                }
            }
            // pin1 type            
            indexBegin = mapURL.indexOf("pin1Type=");
            if(indexBegin != -1) {
                indexEnd = mapURL.indexOf("&", indexBegin);
                int radix = 10;
                // A 0x prefix switches to base 16. Moving indexBegin by two makes the substring
                // below skip the prefix, so pin1Type=0x0c and pin1Type=12 both give 12.
                if(mapURL.substring(indexBegin + "pin1Type=".length()).startsWith("0x")) {
                    indexBegin = indexBegin + "0x".length();
                    radix = 16;
                }
                if(indexEnd != -1) {
                    pinType1 = Integer.parseInt(mapURL.substring(indexBegin + "pin1Type=".length(), indexEnd), radix);
                }
                else {
                    pinType1 = Integer.parseInt(mapURL.substring(indexBegin + "pin1Type=".length()), radix);
                }
            }
            else {
                // Without pin1Type the first pin defaults to type 4. pin2 has no default and stays
                // -1.
                pinType1 = 4;
            }
            //place2
            indexBegin = mapURL.indexOf("place2=");
            if(indexBegin != -1) {
               numberOfPins = 2;
               indexEnd = mapURL.indexOf("&", indexBegin);
               if(indexEnd != -1) {
                   bytePlace2 = mapURL.substring(indexBegin + "place2=".length(), indexEnd).getBytes();
               }
               else {
                   bytePlace2 = mapURL.substring(indexBegin + "place2=".length()).getBytes();
               }
            }
            //pinline1
            indexBegin = mapURL.indexOf("pin2line1=");
            if(indexBegin != -1) {
               indexEnd = mapURL.indexOf("&", indexBegin);
               if(indexEnd != -1) {
                   pinLine21 =  Place.makeUnicodeString(mapURL.substring(indexBegin + "pin2line1=".length(), indexEnd)); 
               }
               else {
                   pinLine21 = Place.makeUnicodeString(mapURL.substring(indexBegin + "pin2line1=".length())); 
               }
            }
            //pinline2
            indexBegin = mapURL.indexOf("pin2line2=");
            if(indexBegin != -1) {
                indexEnd = mapURL.indexOf("&", indexBegin);
                if(indexEnd != -1) {
                    pinLine22 =  Place.makeUnicodeString(mapURL.substring(indexBegin + "pin2line2=".length(), indexEnd));
                }
                else {
                    pinLine22 =  Place.makeUnicodeString(mapURL.substring(indexBegin + "pin2line2=".length()));                    
                }
            }
            // pin2 type           
            indexBegin = mapURL.indexOf("pin2Type=");
            if(indexBegin != -1) {
                indexEnd = mapURL.indexOf("&", indexBegin);
                int radix = 10;
                if(mapURL.substring(indexBegin + "pin2Type=".length()).startsWith("0x")) {
                    indexBegin = indexBegin + "0x".length();
                    radix = 16;
                }
                if(indexEnd != -1) {
                    pinType2 = Integer.parseInt(mapURL.substring(indexBegin + "pin2Type=".length(), indexEnd), radix);
                }
                else {
                    pinType2 = Integer.parseInt(mapURL.substring(indexBegin + "pin2Type=".length()), radix);
                }
            }
            // check num of pins
            if(numberOfPins == 2)
            {
                // Two places fall back to one pin only when neither type is 1 or 2. This is looser
                // than mapToURL, which writes two pins only for an exact type 1 / type 2 pair.
                if(pinType1 != 1 && pinType1 != 2 &&
                   pinType2 != 1 && pinType2 != 2)
                    numberOfPins = 1;
            }

            // setup map
            mTileMapControl.setCenter(lat, lon, false/* animate */, false);
            // zoom is already on the control's scale, because mapToURL writes the control zoom, so
            // there is no fromUnitZoomLevel here. All number and index parsing finishes before
            // these calls, so such a failure throws before the map moves.
            mTileMapControl.setZoomLevel(zoom, false/* animate */, false);
            setMapViewType(type);
            if(numberOfPins > 0) {
                boolean dropPin = false;
                Place place1 = new Place(bytePlace1);
                if(numberOfPins == 1) {       
                    Pin pin1 = new Pin(pinType1, place1, dropPin);
                    if(pinLine11 != null) 
                        pin1.setTitle(pinLine11);
                    if(pinLine12 != null)
                        pin1.setSubTitle(pinLine12);
                    if (dropPin) {
                        int [] xy = new int[2];                    
                        mTileMapControl.getMapTransform().latLonToScreenPixel(place1.getLocation().getLatitude(),
                                                                     place1.getLocation().getLongitude(),
                                                                     xy);
                        dropPin(xy[0], xy[1]);
                    }
                    else {
                        // A single restored pin is added as selected. In the two-pin case below,
                        // neither pin is selected.
                        mTileMapControl.addPin(mTileMapControl.getDefaultPOILayer(), pin1, true, false, false);
                    }
                }
                else if(numberOfPins == 2) {
                    Place place2 = new Place(bytePlace2);
                    Pin pin1 = new Pin(pinType1, place1);
                    if(pinLine11 != null) 
                        pin1.setTitle(pinLine11);
                    if(pinLine12 != null)
                        pin1.setSubTitle(pinLine12);
                    Pin pin2 = new Pin(pinType2, place2);
                    if(pinLine21 != null) 
                        pin2.setTitle(pinLine21);
                    if(pinLine22 != null)
                        pin2.setSubTitle(pinLine22);
                    mTileMapControl.addPin(mTileMapControl.getDefaultPOILayer(), pin1, false, false, false);
                    mTileMapControl.addPin(mTileMapControl.getDefaultPOILayer(), pin2, false, false, false);
                }                          
            }

        } catch (NumberFormatException e) {
            // Both kinds of parse failure surface as IllegalArgumentException with the full URL.
            throw new IllegalArgumentException("Invalid URL: " + mapURL); 
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid URL: " + mapURL); 
        }
        return;
    }    
    
    /**
     * The first call registers this view for context events and creates the control. Every later
     * call destroys the existing control and builds a new one from the new configuration. Does
     * nothing after destruction.
     */
    public void setConfiguration(MapConfiguration config) {
        if (!mAlive)
            return;
        
        // register for context events on the first configuration
        NBIContext nbiContext = config.getNBIContext();
        NBIContextImpl nbiContextImpl = (NBIContextImpl) nbiContext.getInternalObject();
        if (mTileMapControl == null) {
            // Registered only once, with the view's own context, which onMapActivityDestroy later
            // compares against.
            nbiContextImpl.registerMapEventListener(this, this.getContext());
        } else {
            mTileMapControl.destroy();
        }
        
        mMapConfiguration = config; 
        mAllLayers = null; // the all-layers placeholder belongs to the map control it replaces

        // The control receives the current mHandler and the current view size. Before the first
        // layout that size is 0 by 0, and onLayout supplies the real rectangle once the frame
        // changes.
        mTileMapControl = TileMapControl.createTileMapControl(config,
                new TileMapControlListener(this), 
                this,
                mHandler,
                getScreenRect());
        // The configuration's view type overrides any earlier setMapViewType. invalidate redraws
        // with the new control.
        setMapViewType(config.getViewType());
        invalidate();
    }
    
   /**
     * @see com.alvatec.map.android.MapView#isImageReady(int, int, int, int)
     */
    public boolean isImageReady( int x, int y, int width, int height ){
        if (!isInitialized())
            return false;
        return mTileMapControl.isImageReady( x, y, width, height );
    }
    
    /**
     * @see com.alvatec.map.android.MapView#createImage(int, int, int, int)
     */
    public Bitmap createImage( int x, int y, int width, int height ){
        if (!isInitialized())
            return null;
        return mTileMapControl.createImage( x, y, width, height );
    }
    
    /**
     * @see com.alvatec.map.android.MapView#getImage(int, int, int, int, Bitmap)
     */
    public boolean getImage( int x, int y, int width, int height, Bitmap bitmap ){
        if (!isInitialized())
            return false;
        return mTileMapControl.takeSnapshot( x, y, width, height, bitmap );
    }
    
    /**
     * @see com.alvatec.map.android.MapView#destroyImage(Bitmap)
     */
    public int destroyImage( Bitmap bitmap  ){
        // After destruction the bitmap is left untouched and -1 is returned. Otherwise it is
        // recycled and must not be drawn again.
        if (!mAlive)
            return -1;
        bitmap.recycle();
        return 0;
    }

    boolean startTrackingPosition(boolean autoZoom, boolean followMeMode, boolean showUncertainty) {
        return false;
    }
    
    void stopTrackingPosition(boolean dropPin) {
        
    }
    
    boolean isTrackingPosition() {
        return false;
    }
    
    void setFollowMeMode(boolean followMeMode) {
        
    }
    
    boolean isFollowingMeMode() {
        return false;
    }
   
    /**
     * Only width and height are set; the position keeps Rectangle's defaults. Returns null after
     * destruction.
     */
    private Rectangle getScreenRect() {
        if (!mAlive)
            return null;
        Rectangle r = new Rectangle();
        r.setWidth(getWidth());
        r.setHeight(getHeight());
        return r;
    }

    /**
     * Passes control events on to the app's MapView listeners. For events with a boolean result,
     * the app listener runs first, and the view's own hook runs only when no listener exists or it
     * returns false. The app's result is what goes back to the control. The listener fields are
     * read from the outer view on every call, so setters take effect on an existing control.
     */
    class TileMapControlListener implements MapEventListener {
        private MapView mapView;
        private TileMapView outer;
        
        TileMapControlListener(TileMapView tileMapView) {
            super();
            outer = tileMapView;
            // mapView is captured once here; doDestroy nulling mMapView does not change it.
            mapView = outer.mMapView;
        }

        public void onMapCenterAndZoomChange(double latitude, double longitude, double newZoom, boolean animating, boolean byUserAction) {
            boolean result = false;
            if (mMapCenterAndZoomChangeListener != null) {
                result = mMapCenterAndZoomChangeListener.onMapCenterAndZoomChange(mapView, latitude, longitude, newZoom, animating, byUserAction);
            }

            if (!result) {
                outer.onMapCenterAndZoomChange(latitude, longitude, newZoom, animating, byUserAction);
            }
        }

        public void onMapPaint(Canvas canvas) {
            if (mMapPaintListener != null) {
                mMapPaintListener.onMapPaint(mapView, canvas);
            }
        }

        public void onMapResize(int width, int height) {
            if (mMapResizeListener != null) {
                mMapResizeListener.onMapResize(mapView, width, height);
            }
        }

        public void onMapTrackingChange(boolean tracking, boolean followMeMode) {
            if (mMapTrackingChangeListener != null) {
                mMapTrackingChangeListener.onMapTrackingChange(mapView, tracking, followMeMode);
            }
        }

        public boolean onPinDragEnd(int pinID, Coordinates moveTo) {
            boolean result = false;
            if (mPinEventListener != null) {
                result = mPinEventListener.onPinDragEnd(mapView, pinID, moveTo);
            }

            if (!result) {
                outer.onPinDragEnd(pinID, moveTo);
            }
            return result;
        }

        public boolean onPinDragRequest(int pinID) {
            boolean result = false;
            if (mPinEventListener != null) {
                result = mPinEventListener.onPinDragRequest(mapView, pinID);
            }

            if (!result) {
                outer.onPinDragRequest(pinID);
            }
            return result;
        }

        public boolean onPinDropEvent(int x, int y) {
            boolean result = false;
            if (mPinEventListener != null) {
                result = mPinEventListener.onPinDrop(mapView, x, y);
            }

            if (!result) {
                outer.onPinDropEvent(x, y);
            }
            return result;
        }

        /**
         * Dropped and selected events, bubble drawing and traffic bubble touches always notify
         * both the app listener and the view hook.
         */
        public void onPinDroppedEvent(int pinID) { 
            if (mPinEventListener != null) {
                mPinEventListener.onPinDropped(mapView, pinID);
            }

            outer.onPinDroppedEvent(pinID);
        }

        public void onPinSelectedEvent(int pinID) {
            if (mPinEventListener != null) {
                mPinEventListener.onPinSelected(mapView, pinID);
            }

            outer.onPinSelectedEvent(pinID);
        }

        public boolean onPinTouched(int pinID, boolean inBubble) {
            boolean result = false;
            if (mPinEventListener != null) {
                result = mPinEventListener.onPinTouched(mapView, pinID, inBubble);
            }
            
            if (!result) {
                outer.onPinTouched(pinID, inBubble);
            }
            return result;
        }

        public Rectangle onPinBubbleGetRectangle(int pinID, int x, int y) { 
            Rectangle result = null;
            if (mPinEventListener != null) {
                result = mPinEventListener.onPinBubbleGetRectangle(mapView, pinID, x, y);
            }

            if (result == null) {
                outer.onPinBubbleGetRectangle(pinID, x, y);
            }
            
            return result;
        }

        public void onPinBubbleDraw(Canvas canvas, int pinID, int x, int y) {
            if (mPinEventListener != null) {
                mPinEventListener.onPinBubbleDraw(mapView, canvas, pinID, x, y);
            }
            outer.onPinBubbleDraw(canvas, pinID, x, y);
        }

        public void onPinTrafficBubbleTouched(TrafficIncident incident) { 
            if (mPinEventListener != null) {
                mPinEventListener.onPinTrafficBubbleTouched(mapView, incident);
            }
            outer.onPinTrafficBubbleTouched(incident);
        }
        
        public void callPoiExtractionCallbackListener(MapView.POIExtractionCallbackListener listener,
                POILayer layer, byte[] buffer) {
            if (listener != null) {
                listener.poiExtractionCallback(mapView, layer, buffer);
            }
        }
        
        /**
         * Returns null when no callback is given.
         */
        public String callUserParameterCallbackListener(MapView.UserParameterCallbackListener listener,
                CustomLayer layer, int x, int y, int z, 
                String q, int sz, Object appData) {
            String result = null;
            if (listener != null) {
                result = listener.userParameterCallback(mapView, layer, 
                            x, y, z, q, sz, appData);
            }
            return result;
        }
        
        public void onRouteVisibleChange(boolean showRoute, boolean byUserAction) {
            if (mMapTrafficVisibleChangeListener != null) {
                mMapTrafficVisibleChangeListener.onRouteVisibleChange(mapView, showRoute, byUserAction);
            }
        }
        
        public void onTrafficIncidentsVisibleChange(boolean showTrafficIncidents, boolean byUserAction) {
            if (mMapTrafficVisibleChangeListener != null) {
                mMapTrafficVisibleChangeListener.onTrafficIncidentsVisibleChange(mapView, 
                        showTrafficIncidents, byUserAction);
            }
        }
        
        public void onTrafficVisibleChange(boolean showTraffic, boolean byUserAction) {
            if (mMapTrafficVisibleChangeListener != null) {
                mMapTrafficVisibleChangeListener.onTrafficVisibleChange(mapView, showTraffic, byUserAction);
            }
        }
    }
    
    /**
     * Each gesture is forwarded only while a control exists. Without one, the gesture counts as
     * unhandled.
     */
    class MapViewGestureListener extends GestureHandlerListener {

        @Override
        public boolean onSingleTapConfirmed( MotionEvent e) {
            if (mTileMapControl != null) {
                return mTileMapControl.onSingleTapConfirmed(e);
            }
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            if (mTileMapControl != null) {
                return mTileMapControl.onDoubleTap(ev);
            }
            return false;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            if (mTileMapControl != null) {
                return mTileMapControl.onSingleTapUp(ev);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent ev) {
            if (mTileMapControl != null) {
                mTileMapControl.onShowPress(ev);
            }
        }
        
        @Override
        public void onLongPress(MotionEvent ev) {
            if (mTileMapControl != null) {
                mTileMapControl.onLongPress(ev);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mTileMapControl != null) {
                return mTileMapControl.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            if (mTileMapControl != null) {
                return mTileMapControl.onDown(ev);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mTileMapControl != null) {
                return mTileMapControl.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }
    }
    
    /**
     * Scale phases are wrapped as ScaleEvent BEGIN, CONTINUE or END. The control's result for END
     * is dropped because onScaleEnd returns void.
     */
    class MapViewScaleGestureListener extends ScaleGestureHandlerListener {

        @Override
        public boolean onScale(ScaleGesture detector) {
            ScaleEvent scaleEvent = new ScaleEvent(detector, ScaleEvent.SCALE_CONTINUE);
            if (mTileMapControl != null) {
                return mTileMapControl.onScaleEvent(scaleEvent);
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGesture detector) {
            ScaleEvent scaleEvent = new ScaleEvent(detector, ScaleEvent.SCALE_BEGIN);
            if (mTileMapControl != null) {
                return mTileMapControl.onScaleEvent(scaleEvent);
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGesture detector) {
            ScaleEvent scaleEvent = new ScaleEvent(detector, ScaleEvent.SCALE_END);
            if (mTileMapControl != null) {
                mTileMapControl.onScaleEvent(scaleEvent);
            }
        }
        
        @Override
        public boolean onPinch(MotionEvent ev) {
            if (mTileMapControl != null) {
                return mTileMapControl.onPinch(ev);
            }
            return false;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mAlive)
            return false;
        
        GestureHandler.dumpEvent(ev, "TileMapView - onTouchEvent()");
        
        // The gesture handler sees the event first. The control then always gets the raw
        // TouchEvent too, whether or not a gesture consumed it. View.onTouchEvent runs only when
        // the gesture handler did not handle the event.
        boolean ret = mGestureHandler != null && mGestureHandler.onTouchEvent(ev);
        if (mTileMapControl != null) {
            TouchEvent touchEvent = new TouchEvent(ev);
            mTileMapControl.handleEvent(touchEvent);
        }
        
        if (!ret) {
            ret = super.onTouchEvent(ev);
        }
        return ret;
    }
    
    /**
     * Directional keys are offered to the app key listener, then to the control as a
     * DirectionEvent, then to the base View. super is called directly, because this.onKeyUp would
     * route the key back here.
     */
    private boolean onDirectionalKeyUp(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        
        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyDirectionalUp(mMapView, keyCode);
        }

        if (!result && mTileMapControl != null) {
            DirectionEvent dEvent = new DirectionEvent(event, keyCode, DirectionEvent.DIRECTIONAL_TYPE_UP);
            result = mTileMapControl.handleEvent(dEvent);
        }
        
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private boolean onDirectionalKeyDown(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;

        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyDirectionalDown(mMapView, keyCode);
        }

        if (!result && mTileMapControl != null) {
            DirectionEvent dEvent = new DirectionEvent(event, keyCode, DirectionEvent.DIRECTIONAL_TYPE_DOWN);
            result = mTileMapControl.handleEvent(dEvent);
        }
        
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    private boolean onDirectionalKeyLongPress(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        
        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyDirectionalLongPress(mMapView, keyCode);
        }

        if (!result && mTileMapControl != null) {
            DirectionEvent dEvent = new DirectionEvent(event, keyCode, DirectionEvent.DIRECTIONAL_TYPE_LONG_PRESS);
            result = mTileMapControl.handleEvent(dEvent);
        }
        
        if (!result) {
            result = super.onKeyLongPress(keyCode, event);
        }
        
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;

        DebugFormatter.log("TileMapControl", "KeyEvent - unicode: " + event.getUnicodeChar());     
        
        // D-pad keys take the directional path. All other keys go to the app listener, then the
        // control's KeyEvent, then View.
        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            result = onDirectionalKeyDown(keyCode, event);
            break;
        default:
            if (mKeyEventListener != null) {
                result = mKeyEventListener.onKeyDown(mMapView, keyCode, event);
            }

            if (!result && mTileMapControl != null) {
                com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                        com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_DOWN);
                result = mTileMapControl.handleEvent(kEvent);
            }
            
            if (!result) {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;

        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            result = onDirectionalKeyUp(keyCode, event);
            break;
        default:
            if (mKeyEventListener != null) {
                result = mKeyEventListener.onKeyUp(mMapView, keyCode, event);
            }

            // A non-directional key-up is offered to the control as a shortcut first, and as a
            // plain key-up only if the shortcut is not handled.
            if (mTileMapControl != null) {
                if (!result) {
                    com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                            com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_SHORTCUT);
                    result = mTileMapControl.handleShortcutEvent(kEvent);
                }
                
                if (!result) {
                    com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                            com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_UP);
                    result = mTileMapControl.handleEvent(kEvent);
                }
            }
            
            if (!result) {
                result = super.onKeyUp(keyCode, event);
            }
        }

        return result;
    }
    
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        
        // DPAD_CENTER is not listed here, so its long press takes the generic path. That path
        // falls back to the gesture handler instead of View.onKeyLongPress, and returns false when
        // nothing handles the key.
        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            result = onDirectionalKeyLongPress(keyCode,event);
            break;
        default:
            if (mKeyEventListener != null) {
                result = mKeyEventListener.onKeyLongPress(mMapView, keyCode, event);
            }

            if (!result && mTileMapControl != null) {
                com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                        com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_LONGPRESS);
                result = mTileMapControl.handleEvent(kEvent);
            }
            
            if (!result && mGestureHandler != null) {
                result = mGestureHandler.onKeyLongPress(keyCode, event);
            }
        }
        return result;
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        
        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Replays one directional key-down per repeat and stops at the first unhandled one;
            // repeatCount 3 gives up to three moves. With repeatCount 0 the result is false and
            // View is not consulted.
            for ( int icount = 0 ; icount < repeatCount ; icount++ ) {
                result = onDirectionalKeyDown(keyCode, event);
                if ( result == false ) {
                    break;
                }
            }
            break;
        default:
            if (mKeyEventListener != null) {
                result = mKeyEventListener.onKeyMultiple(mMapView, keyCode, repeatCount, event);
            }

            if (!result && mTileMapControl != null) {
                com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                        com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_MULTIPLE, repeatCount);
                result = mTileMapControl.handleEvent(kEvent);
            }
            
            if (!result) {
                result = super.onKeyMultiple(keyCode, repeatCount, event);
            }
        }
        return result;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyPreIme(mMapView, keyCode, event);
        }
        
        if (!result && mTileMapControl != null) {
            com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                    com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_PREIME);
            result = mTileMapControl.handleEvent(kEvent);
        }
        
        if (!result) {
            result = super.onKeyPreIme(keyCode, event);
        }
        
        return result;
    }
    
    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (!mAlive)
            return false;
        
        boolean result = false;
        
        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyShortcut(mMapView, keyCode, event);
        }

        if (!result && mTileMapControl != null) {
            com.alvatec.map.internal.event.KeyEvent kEvent = new com.alvatec.map.internal.event.KeyEvent(event, 
                    com.alvatec.map.internal.event.KeyEvent.KEY_EVENT_TYPE_SHORTCUT);
            result = mTileMapControl.handleEvent(kEvent);
        }
        
        if (!result) {
            result = super.onKeyShortcut(keyCode, event);
        }
        
        return result;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        boolean result = false;
        if (!mAlive)
            return result;
        
        // Trackball motion goes to the control and then to View; there is no app listener step.
        if (mTileMapControl != null) {
            TrackballEvent tEvent = new TrackballEvent(event);
            result = mTileMapControl.handleEvent(tEvent);
        }

        if (!result) {
            result = super.onTrackballEvent(event);
        }
        
        return result;
    }
    
    interface OnMapEventListener {
        public boolean onMapEvent(TileMapView tileMapView, com.alvatec.map.android.internal.MapEvent mapEvent);
    }
    
    interface OnMapTrackingChangeListener {
        public boolean onMapTrackingChange(MapView mapView, boolean tracking, boolean followMe);
    }
    
    public MapLayer addMapLayer(String layerURL, 
                        BoundingBox layerBoundingBox,
                        int minimumZoomLevel,
                        int maximumZoomLevel,
                        int layerType,
                        int validityPeriod,
                        MapView.UserParameterCallbackListener userCallbackListener,
                        Object applicationData ) {
        // Returns null before configuration or after destruction, without checking the arguments.
        // Otherwise a bad argument throws IllegalArgumentException before the control is touched,
        // and a URL containing $user needs a user callback.
        if( !isInitialized() )
            return null;
        // check arguments
        if(validityPeriod < 0)
            throw new IllegalArgumentException("validityPeriod is less than 0");
        if(layerURL == null || layerURL.length() == 0)
            throw new IllegalArgumentException("layerURL is null or empty.");
        if(layerURL.indexOf("$user") != -1 && userCallbackListener == null)
                throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
        if(layerType != MapView.NBI_LAYER_BASE && 
                layerType != MapView.NBI_LAYER_OVERLAY &&
                layerType != MapView.NBI_LAYER_OVERLAY_LABELS)
            throw new IllegalArgumentException("invalid layerType");
        // A URL without a $sz token is accepted only when the control has force256 enabled.
        if(layerURL.indexOf("$sz") == -1 && mTileMapControl.isForce256Enabled() == false)
            throw new IllegalArgumentException("layerUrl does not contain $sz token and force256 is not enabled.");
        
        return mTileMapControl.addMapLayer(layerURL, layerBoundingBox, 
                minimumZoomLevel, maximumZoomLevel, layerType, 
                validityPeriod, userCallbackListener, applicationData);
    }
    
    public POILayer addPOILayer(String layerURL, 
                            BoundingBox layerBoundingBox,
                            int minimumZoomLevel,
                            int maximumZoomLevel,
                            int layerType,
                            int validityPeriod,
                            MapView.POIExtractionCallbackListener poiExtractionCallbackListener,
                            MapView.UserParameterCallbackListener userCallbackListener,
                            Object applicationData ) {
        // Same checks as addMapLayer except the $sz rule. An extraction listener is also required,
        // and only the pin and POI overlay types are accepted.
        if( !isInitialized() )
            return null;
        // check arguments
        if(validityPeriod < 0)
            throw new IllegalArgumentException("validityPeriod is less than 0");
        if(layerURL == null || layerURL.length() == 0)
            throw new IllegalArgumentException("layerURL is null or empty.");
        if(layerURL.indexOf("$user") != -1 && userCallbackListener == null)
                throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
        if(poiExtractionCallbackListener == null)
        {
                throw new IllegalArgumentException("poiExtractionCallbackListener is null");
        }
        if(layerType != MapView.NBI_LAYER_OVERLAY_PIN &&
                layerType != MapView.NBI_LAYER_OVERLAY_POI)
            throw new IllegalArgumentException("invalid layerType");
        
        return mTileMapControl.addPOILayer(layerURL, layerBoundingBox, 
                minimumZoomLevel, maximumZoomLevel, layerType, 
                validityPeriod, poiExtractionCallbackListener, userCallbackListener, applicationData); 
    }        

    public POILayer addPOILayer(int layerType) {
        if( !isInitialized() )
            return null;
        // check arguments
        if(layerType != MapView.NBI_LAYER_OVERLAY_PIN &&
                layerType != MapView.NBI_LAYER_OVERLAY_POI)
            throw new IllegalArgumentException("invalid layerType");
        
        return mTileMapControl.addPOILayer(layerType); 
    }

    public POILayer getDefaultPOILayer() {
        if( !isInitialized() )
            return null;
        
        return mTileMapControl.getDefaultPOILayer();
    }
        
    public boolean destroyLayer(CustomLayer customLayer) {
        if( !isInitialized() )
            return false;

        return mTileMapControl.destroyCustomLayer( customLayer );
    }

    public boolean showLayer(CustomLayer customLayer, boolean onOff) {
        if( !isInitialized() )
            return false;
        
        return mTileMapControl.showLayer(customLayer, onOff);
    }

    public boolean isLayerVisible(CustomLayer customLayer) {
        // The shared all-layers object is always reported as not visible, without asking the
        // control.
        if(!isInitialized() || customLayer == mAllLayers)
            return false;
         
        return mTileMapControl.isLayerVisible( customLayer );
    }

    public POILayer getAllLayersObject() {
        if( !isInitialized() )
            return null;
        // Fetched once per control. setConfiguration clears the cached object when the control is
        // replaced.
        if(mAllLayers == null)
        {
            mAllLayers = mTileMapControl.getPinLayerManager().getAllLayersObject();
        }
        return mAllLayers;
    }
    
    public void onClearCache() {
        Cache.clear();
    }
    
    private boolean isInitialized() {
        // True only when the view is alive and configured. Map calls guard on this and otherwise
        // return their sentinel: null, false, -1 or 0.
        return mAlive && mTileMapControl != null;
    }
}
