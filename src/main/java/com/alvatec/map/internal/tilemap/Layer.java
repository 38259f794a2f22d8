/*
 * Defines the base node of a layer tree for a tile map, where each layer knows its owner and
 * forwards map-wide state up the chain. Zoom, center, screen rectangle, tile size, panning and
 * pinching are answered by the root layer (the one with no owner) from its LayerConfig. Services
 * such as transforms, resources, views and posting also delegate upward, and the base root returns
 * null or false for them. Input hooks all return false, meaning "not consumed", so subclasses
 * override only the events they handle and must implement draw. destroy drops the context and
 * config, after which isAlive reports false.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.event.DirectionEvent;
import com.alvatec.map.internal.event.Event;
import com.alvatec.map.internal.event.KeyEvent;
import com.alvatec.map.internal.event.ScaleEvent;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.event.TrackballEvent;
import com.alvatec.map.internal.resource.Resource;

public abstract class Layer{
    
    private String mName;
    /**
     * Parent in the layer tree; null marks the root, which reads and writes shared map state in
     * mConfig instead of delegating.
     */
    private Layer mOwner;
    /**
     * Cleared by destroy; isAlive tests only this field, and getAndroidContext dereferences it.
     */
    private NBIContext mContext; 
    /**
     * Visible, z-order and base flag are copied from the config once in the constructor; later
     * setters change only these fields and do not write back to mConfig.
     */
    private boolean mVisible;
    private int mZOrder;
    private boolean mBaseLayer;
    /**
     * For the root this is the live store of zoom, center, rectangle and gesture flags; non-root
     * layers still read it in isPanning and isPinching.
     */
    private LayerConfig mConfig;
    
    /**
     * Drops references only; visibility, z-order and base flag keep their values, and isAlive
     * returns false from now on.
     */
    public void destroy(){
        mOwner = null;
        mContext = null;
        mConfig = null;
        mName = null;
    }    

    /**
     * Name lookup always goes through the owner; a layer with no owner returns null unless a
     * subclass overrides this.
     */
    public Layer getLayer(String name){
        Layer l=null;
        if(mOwner!=null){
            l = mOwner.getLayer(name);
        }
        return l;
    }
    /**
     * config must be non-null because it is dereferenced at once; its visible, z-order and base
     * values are snapshotted, while the object itself is kept for root-level state.
     */
    protected Layer(NBIContext context, String name, Layer owner, 
            LayerConfig config) {
        mContext = context;
        mName = name;
        mOwner = owner;
        mVisible = config.isVisible();
        mZOrder = config.getZOrder();
        mBaseLayer = config.isBaseLayer();
        mConfig = config;
    }
    public boolean isAlive(){
        return mContext!=null;
    }
    /**
     * Empty hook for subclasses that can release memory.
     */
    public void onLowMemory(){

    }
    public NBIContext getContext() {
        return mContext;
    }

    public String getName() {
        return mName;
    }

    public Layer getOwner() {
        return mOwner;
    }

    /**
     * 
     * @return visible refers to visible in the view set, not visible as in
     *         screen rect increases because of the zoom i.e. really visible.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * 
     * @param visible
     *            refers to visible in the view set, not visible as in screen
     *            rect increases because of the zoom i.e. really visible.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public int getZOrder() {
        return mZOrder;
    }

    /**
     * set the ZOrder.
     * 
     * @param zOrder
     */
    public void setZOrder(int zOrder) {
        // LayerCollection sorts by this value only when it rebuilds its cached order, so changing
        // it after adding the layer does not reorder those lists until a layer is added or
        // removed.
        mZOrder = zOrder;
    }

    public boolean isBaseLayer() {
        return mBaseLayer;
    }

    public void setBaseLayer(boolean baseLayer) {
        mBaseLayer = baseLayer;
    }

    /**
     * Each call climbs one owner per level until the root, which returns its config's zoom; for
     * example layer to manager to root costs two delegations and one config read.
     */
    public int getZoomLevel() {
        int zoom;
        if (mOwner != null) {
            zoom = mOwner.getZoomLevel();
        } else {
            zoom = mConfig.getZoomLevel();
        }
        return zoom;
    }

    /**
     * At the root, animate and byUserAction are ignored here and LayerConfig.setZoomLevel clamps
     * the value into the configured min and max range.
     */
    public void setZoomLevel(int zoom, boolean animate, boolean byUserAction) {
        if (mOwner != null) {
            mOwner.setZoomLevel(zoom, animate, byUserAction);
        } else {
            mConfig.setZoomLevel(zoom);
        }
    }

    /**
     * redraw the specified zoom about a specified point
     * 
     * @param zoom
     * @param animate
     * @param byUserAction
     * @param x
     * @param y
     */
    public void setZoomLevel(int zoom, boolean animate, boolean byUserAction, int x,
            int y) {
        if (mOwner != null) {
            mOwner.setZoomLevel(zoom, animate, byUserAction, x, y);
        } else {
            mConfig.setZoomLevel(zoom);
        }
    }

    public int getMinZoomLevel() {
        int minZoomLevel;
        if (mOwner != null) {
            minZoomLevel = mOwner.getMinZoomLevel();
        } else {
            minZoomLevel = mConfig.getMinZoomLevel();
        }
        return minZoomLevel;
    }

    /**
     * Changing the minimum does not re-clamp the current zoom; only the next setZoomLevel applies
     * the new bound.
     */
    public void setMinZoomLevel(int minZoomLevel) {
        if (mOwner != null) {
            mOwner.setMinZoomLevel(minZoomLevel);
        } else {
            mConfig.setMinZoomLevel(minZoomLevel);
        }
    }

    public int getMaxZoomLevel() {
        int maxZoomLevel;
        if (mOwner != null) {
            maxZoomLevel = mOwner.getMaxZoomLevel();
        } else {
            maxZoomLevel = mConfig.getMaxZoomLevel();
        }
        return maxZoomLevel;
    }

    /**
     * As with the minimum, an already stored zoom above a lowered maximum stays until zoom is set
     * again.
     */
    public void setMaxZoomLevel(int maxZoomLevel) {
        if (mOwner != null) {
            mOwner.setMaxZoomLevel(maxZoomLevel);
        } else {
            mConfig.setMaxZoomLevel(maxZoomLevel);
        }

    }

    public int getTileSize() {
        int tileSize;
        if (mOwner != null) {
            tileSize = mOwner.getTileSize();
        } else {
            tileSize = mConfig.getTileSize();
        }
        return tileSize;
    }
    
    public void setTileSize(int tileSize) {
        if (mOwner != null) {
            mOwner.setTileSize(tileSize);
        } else {
            mConfig.setTileSize(tileSize);
        }
    }    

    /**
     * The root stores the center first and then the zoom, which is clamped; the animation and user
     * flags have no effect at this level.
     */
    public void setCenterAndZoom(double latitude, double longitude, int zoom,
            boolean animate, boolean byUserAction) {
        if (mOwner != null) {
            mOwner.setCenterAndZoom(latitude, longitude, zoom, animate, byUserAction);

        } else {
            mConfig.setCenter(latitude, longitude);
            mConfig.setZoomLevel(zoom);

        }
    }

    public void setCenter(double latitude, double longitude, boolean animate,
            boolean byUserAction) {
        if (mOwner != null) {
            mOwner.setCenter(latitude, longitude, animate, byUserAction);
        } else {
            mConfig.setCenter(latitude, longitude);
        }
    }

    /**
     * The root returns a newly built Coordinates each time, so editing the result does not move
     * the map.
     */
    public Coordinates getCenter() {
        Coordinates center = null;
        if (mOwner != null) {
            center = mOwner.getCenter();
        } else {
            center = mConfig.getCenter();
        }
        return center;
    }
    
    /**
     * At a root that does not override this, the move is silently dropped: nothing is written to
     * the config.
     */
    public void moveCenter(int x, int y, boolean animating,
            boolean byUserAction) {
        if (mOwner != null) {
            mOwner.moveCenter(x, y, animating, byUserAction);
        }        
    }
    
    /**
     * Like moveCenter, this has no effect at a base root.
     */
    public void sync(boolean animating, boolean invalidateAllTiles) {
        if (mOwner != null) {
            mOwner.sync(animating, invalidateAllTiles);
        }        
    }

    public double getCenterLatitude() {
        double latitude = 0;
        if (mOwner != null) {
            latitude = mOwner.getCenterLatitude();
        } else {
            latitude = mConfig.getCenterLatitude();
        }
        return latitude;
    }

    public double getCenterLongitude() {
        double longitude = 0;
        if (mOwner != null) {
            longitude = mOwner.getCenterLongitude();
        } else {
            longitude = mConfig.getCenterLongitude();
        }
        return longitude;
    }

    /**
     * The root returns the config's own Rectangle instance, not a copy, so callers that modify it
     * change the stored screen area; it is null until a rectangle has been set.
     */
    public Rectangle getScreenRectangle() {
        Rectangle rect = null;
        if (mOwner != null) {
            rect = mOwner.getScreenRectangle();
        } else {
            rect = mConfig.getRectangle();
        }
        return rect;
    }

    /**
     * The root's config copies the four fields into its own rectangle, so later edits to rect do
     * not propagate.
     */
    public void setScreenRectangle(Rectangle rect) {
        if (mOwner != null) {
            mOwner.setScreenRectangle(rect);
        } else {
            mConfig.setRectangle(rect);
        }
    }

    /**
     * Yields null unless some layer up the chain overrides this; the same pattern holds for
     * getMapTransform, getResource, getMapEventListener, getPlace, getPlace2,
     * getAnimationController, getPinchState and getView.
     */
    public OffScreenController getOffScreenController() {
        OffScreenController oss = null;
        if (mOwner != null) {
            oss = mOwner.getOffScreenController();
        }
        return oss;
    }

    public MapTransform getMapTransform() {
        MapTransform mtx = null;
        if (mOwner != null) {
            mtx = mOwner.getMapTransform();
        }
        return mtx;
    }

    /**
     * Dirty regions bubble to the root together with the originating layer; a base root discards
     * them.
     */
    public void invalidate(Layer source, Rectangle box) {
        if (mOwner != null) {
            mOwner.invalidate(source, box);
        }
    }

    /**
     * changed is passed by the caller; box is the area to draw.
     */
    public abstract void draw(Canvas canvas, Rectangle box, boolean changed);

    /**
     * 
     * @param event
     * @return true if the event was processed
     */
    public boolean handleEvent(Event event){
        return false;
    }
    
    /**
     * Every input hook below returns false, meaning the event is not consumed and the dispatcher
     * may offer it elsewhere; subclasses override the ones they handle.
     */
    public boolean onTouchEvent(TouchEvent event){
    	return false;
    }
    
    public boolean onScaleEvent(ScaleEvent event) {
    	return false;
    }
    
    public boolean onDoubleTouchEvent(TouchEvent event){
    	return false;
    }
    
    
    public boolean onKeyEvent(KeyEvent event){
        return false;
    }
    
    public boolean onShortcutEvent(KeyEvent event){
        return false;
    }    
    
    public boolean onTrackballEvent(TrackballEvent event){
        return false;
    }
    
    public boolean onDirectionalEvent(DirectionEvent event){
        return false;
    }
    
    public boolean onSingleTapConfirmed(MotionEvent e) { 
        return false;
    }
    
    public boolean onDoubleTap(MotionEvent e) { 
        return false;
    }
    
    public boolean onSingleTapUp(MotionEvent e) { 
        return false;
    }
    
    public boolean onShowPress(MotionEvent e) { 
        return false;
    }
    
    public boolean onLongPress(MotionEvent e) { 
        return false;
    }
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        return false;
    }
    
    public boolean onDown(MotionEvent e) {
        return false; 
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
        return false;
    }
    
    public boolean onPinch(MotionEvent e) {  
    	return false;
    }
    
    /**
     * Unlike most accessors this does not ask the owner and always yields null in the base class.
     */
    public Handler getHandler() {
        return null;
    }

    /**
     * Only a root override can report true; the base chain ends in false.
     */
    public boolean isRedrawRequired() {
        boolean redraw = false;
        if (mOwner != null) {
            redraw = mOwner.isRedrawRequired();
        }
        return redraw;
    }
    
    protected LayerConfig getConfig(){
        return mConfig;
    }
    
    /**
     * Empty hooks for layers that load data; forceNetworkRequest is for overriding code to
     * interpret.
     */
    protected void fetchData(boolean forceNetworkRequest){

    }
    
    protected void cancelFetchData(){

    }

    protected Resource getResource() {
        Resource resource = null;
        if (mOwner != null) {
            resource = mOwner.getResource();
        }
        return resource;

    }

    protected MapEventListener getMapEventListener() {
        MapEventListener listener = null;
        if (mOwner != null) {
            listener = mOwner.getMapEventListener();
        }
        return listener;
    }

    public Place getPlace() {
        Place place = null;
        if (mOwner != null) {
            place = mOwner.getPlace();
        }
        return place;
    }

    public Place getPlace2() {
        Place place2 = null;
        if (mOwner != null) {
            place2 = mOwner.getPlace2();
        }
        return place2;
    }

    /**
     * Defaults to accepting UI events; overrides return false to opt out.
     */
    public boolean wantUIEvents() {
        return true;
    }

    public boolean isAnimating() {
        if (mOwner != null) {
            return mOwner.isAnimating();
        }
        return false;
    }

    public void clearBackground() {
    }

    /**
     * Delegates without a null check, so this may only be called on a layer that has an owner or
     * on a class that overrides it.
     */
    public void updateZoom(boolean canceledByUser) {
        mOwner.updateZoom(canceledByUser);
    }

    /**
     * The root halves the stored rectangle width with integer division, so a width of 481 gives
     * 240; the rectangle must have been set first.
     */
    public int getScreenCenterX() {
        if (mOwner != null) {
            return mOwner.getScreenCenterX();
        }
	else {
	    int centerX = mConfig.getRectangle().getWidth() / 2;
	    return centerX;
	}
    }

    /**
     * Same as getScreenCenterX for the height, for example 800 gives 400.
     */
    public int getScreenCenterY() {
        if (mOwner != null) {
            return mOwner.getScreenCenterY();
        }
	else {
	    int centerY = mConfig.getRectangle().getHeight() / 2;
	    return centerY;
	}
    }
    
    
    public AnimationController getAnimationController() {
        if (mOwner != null) {
            return mOwner.getAnimationController();
        }
        return null;
    }    
    
    
    /**
     * Only the root's config holds the flag; on other layers the call is passed upward.
     */
    public void setPanning(boolean onOff) {
        if (mOwner != null) {
            mOwner.setPanning(onOff);
        }
        else {
        	mConfig.setPanning(onOff);
        }
    }    
 
    /**
     * The own config is read first and must be non-null, but when an owner exists its answer
     * replaces that value, so only the root's flag counts.
     */
    public boolean isPanning() {
        boolean panning = mConfig.isPanning();
        if (mOwner != null) {
            panning = mOwner.isPanning();    
        }
        return panning;
    }    
    
    public void setPinching(boolean onOff) {
        if (mOwner != null) {
            mOwner.setPinching(onOff);
        }
        else {
        	mConfig.setPinching(onOff);
        }
    }    
 
    /**
     * Same rule as isPanning: the local config value matters only at the root.
     */
    public boolean isPinching() {
        boolean pinching = mConfig.isPinching();
        if (mOwner != null) {
            pinching = mOwner.isPinching();    
        }
        return pinching;
    }   
    
	public PinchState getPinchState() {
        if (mOwner != null) {
            return mOwner.getPinchState();
        }
        return null;
    }
    
    public void finishPinchHandling() {
        if (mOwner != null) {
            mOwner.finishPinchHandling();
        }
    }
    
    /**
     * With no owner in the chain overriding this, traffic is reported as allowed.
     */
    public boolean trafficAllowedAtCurrentZoomLevel() {
    	boolean trafficAllowed = true;
        if (mOwner != null) {
            trafficAllowed = mOwner.trafficAllowedAtCurrentZoomLevel();
        }
        return trafficAllowed;                
    }
    
    /**
     * Both defaults report that no refresh or update work is pending.
     */
    public boolean needsRefresh() {
        return false;
    }
    
    public boolean prepareUpdate() {
        return false;
    }
    
    /**
     * Requires a live layer (context not cleared by destroy) whose context wraps an
     * NBIContextImpl; any other internal object makes the cast throw ClassCastException.
     */
    public Context getAndroidContext() {
        NBIContextImpl nbi = (NBIContextImpl) (mContext.getInternalObject());
        return nbi.getAppContext();
    }

    /**
     * Multiplies by the display density and rounds to nearest: 10 dp at density 1.5 gives 15 px,
     * and 3 dp gives 4.5, which rounds to 5.
     */
    public int dpToPx(int dp) {
        float density = getAndroidContext().getResources().
                getDisplayMetrics().density;
        int px = (int) Math.round(dp * density);
        return px;
    }
    
    public View getView() {
    	View view = null;
    	if(mOwner != null) {
    		view = mOwner.getView();
    	}
    	return view;
    }
    
    /**
     * Returns false when no owner up the chain schedules the action, meaning it will not run.
     */
    public boolean postDelayed(Runnable action, long delayMillis) {
    	boolean value = false;
    	if(mOwner != null) {
    		value = mOwner.postDelayed(action, delayMillis);
    	}
    	return value;
    }

    /**
     * Shorthand for a zero-delay postDelayed with the same return value.
     */
    public boolean post(Runnable action) {
    	return postDelayed(action, 0);
    }

    public void setClientAnimationDone(boolean canceledByUser) {
        if (mOwner != null) {
        	mOwner.setClientAnimationDone(canceledByUser);
        }
    }
    
    /**
     * Well-known layer names, used as keys when layers are looked up by name, for example through
     * LayerCollection.getLayer.
     */
    public static final String CUSTOM_BASE_LAYER_NAME    = 
            "NBI_CUSTOM_BASE_LAYER";
    public static final String CUSTOM_OVERLAY_LAYER_NAME = 
            "NBI_CUSTOM_OVERLAY_LAYER";    
    public static final String CUSTOM_OVERLAY_LABELS_LAYER_NAME = 
            "NBI_CUSTOM_OVERLAY_LABELS_LAYER";    
    public static final String MAP_LAYER_NAME            = 
            "NBI_MAP_LAYER";        
    public static final String TRAFFIC_LAYER_NAME        = 
            "NBI_TRAFFIC_LAYER";
    public static final String ROUTE_LAYER_NAME          = 
            "NBI_ROUTE_LAYER";
    public static final String PIN_LAYER_MANAGER_NAME    = 
            "NBI_PIN_LAYER_MANAGER";
    public static final String POI_TILE_LAYER_NAME          = 
            "POI_TILE_LAYER";
    public static final String CUSTOM_POI_LAYER_NAME    = 
            "NBI_CUSTOM_POI_LAYER";    
    public static final String CUSTOM_PIN_LAYER_NAME    = 
            "NBI_CUSTOM_PIN_LAYER";    
    public static final String PIN_LAYER_NAME            = 
            "NBI_PIN_LAYER";
    public static final String INCIDENT_LAYER_NAME       = 
            "NBI_TRAFFIC_INCIDENT_LAYER";
    public static final String TRACKING_LAYER_NAME = 
            "NBI_TRACKING_LAYER";
    public static final String INTERACTIVE_LAYER_NAME    = 
            "INTERACTIVE_LAYER_NAME";
    public static final String ZOOM_LAYER_NAME    = 
            "ZOOM_LAYER_NAME";
    public static final String LOCATION_LAYER_NAME    = 
            "LOCATION_LAYER_NAME";
    public static final String DEBUG_LAYER_NAME  = "NBI_DEBUG_LAYER";
  
    
    
}
