/*
 * Acts as the root map layer: it owns every other map layer, an off-screen bitmap that tiles are
 * drawn into, and an animation controller, and it sends view, fetch and UI-event calls to the
 * layers. Tile data flows like this: fetchData asks the layers to request tiles, the tile listener
 * passes each arrival to onMapTileReceived, and DrawQueue then hands valid tiles to drawTile on
 * the view thread. onDraw copies the off-screen bitmap (or a scaled snapshot while animating or
 * pinching) to the screen and draws the non-tile layers over it. Most work waits until
 * initialization reaches the done state, which comes from a delayed runnable or the second onDraw.
 * Two timers run beside this: one retries syncs for missing tiles, the other refreshes layer data
 * every minute, and destroy stops both.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileHandler;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileListener;
import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.ManeuverList;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.location.Location;
import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.event.DirectionEvent;
import com.alvatec.map.internal.event.Event;
import com.alvatec.map.internal.event.KeyEvent;
import com.alvatec.map.internal.event.ScaleEvent;
import com.alvatec.map.internal.event.TouchEvent;
import com.alvatec.map.internal.event.TrackballEvent;
import com.alvatec.map.internal.resource.Resource;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TileMapControl extends TileLayer {
    private static final String TAG = "TileMapControl";
    /**
     * Initialization goes pending, then initializing on the first onDraw, then done on the second
     * onDraw or when the delayed completeInitialize runnable from the constructor runs, whichever
     * is first. sync does nothing until done, and internalUpdate does nothing while pending.
     */
    private static final int STATE_INITIALIZE_PENDING = 0;
    private static final int STATE_INITIALZING = 1;
    private static final int STATE_INITIALIZE_DONE = 2;
    
	// This is an outer reference to this class. In many cases we need
	// to check if this class has already been destroyed. Most of the time,
	// this can be accomplished by setting mOuter to null. However, there
	// are cases when we can't do that. In this case we need to check
	// mLive instead
	private TileLayer mOuter;
	/**
	 * All invalidation and posting goes through this view; it is null after destroy, and
	 * postDelayed then returns false without posting.
	 */
	private View mView;
	/**
	 * Set true in the constructor and false as the first step of destroy; internalUpdate returns
	 * at once when it is false.
	 */
	private boolean mLive;
    private int mInitializeState;
    /**
     * Stays false until updateMapTileSourceInformation runs; draw returns without drawing anything
     * until then.
     */
    private boolean mHasMapTileSource = false;
    private Handler mHandler;
    /**
     * Holds every layer, including the pin layer manager and interactive layer; events, fetching,
     * cancelling, low-memory and destroy all walk this collection.
     */
    private LayerCollection mLayerCollection;
    /**
     * Holds only the layers that draw() paints: route, traffic, the base map and custom map
     * layers, plus whatever addToDrawCollection adds.
     */
    private LayerCollection mDrawLayerCollection;
    /**
     * The layer that claimed the current gesture in onDown, onLongPress or onTouchEvent; touch,
     * scale, scroll, fling and show-press events go to it first. It is cleared on ACTION_UP, after
     * a fling and after a confirmed single tap.
     */
    private Layer mTouchLayer = null;
    private NBMapTileHandlerDecorator mMapTileHandler;
    private MapTransformAnimate mMapTransform;
    private OffScreenController mOffScreenController;
    /**
     * A second off-screen controller with a zoom offset of 1; isValidMapTileInformation looks up
     * tiles here when the main controller does not list them.
     */
    private OffScreenController mPOIOffScreenController;
    private AnimationController mAnimationController;
    private DrawQueue mDrawQueue;
    private PinLayerManager mPinLayerManager;
    /**
     * Tracks the times of the last tile request and the last tile arrival, and runs a Timer that
     * retries sync when tiles stay empty.
     */
    private MissingTileThread mMissingTileThread;
    /**
     * Placeholder tile that fills areas with no map data yet; it is an ARGB_8888 copy of the
     * resource image.
     */
    private Bitmap mBackgroundTile;
    private MapEventListener mMapEventListener;
    private Resource mResource;
    private BitmapFactory.Options mBitmapFactoryOptions = null;
    private Bitmap.Config mBitmapConfig = null;
    private MapPhoneStateListener mPhoneStateListener;
    /**
     * Holds the last center asked for while an animation was running; updateZoom applies it and
     * clears it.
     */
    private Coordinates PendingCenterCoord = null;
    /**
     * The one base layer that is fetched and drawn; other base layers are skipped by fetchData,
     * drawTile and draw.
     */
    private TileLayer mActiveBaseLayer;
    /**
     * Kept so that base layers added later by addMapLayer get the same draw listener.
     */
    private TileLayer.TileLayerDrawListener mTileLayerDrawListener;
    
	/**
	 * Compared with the key event's unicode character in handleShortcutEvent; only these four
	 * values are forwarded to the layers.
	 */
	public static final int SHORTCUT_KEY_ZOOMIN = 112;
	public static final int SHORTCUT_KEY_ZOOMOUT = 113;
	public static final int SHORTCUT_KEY_PREVPIN = 49;
	public static final int SHORTCUT_KEY_NEXTPIN = 51;
	/**
	 * Sent as arg1 of a Message to the handler passed to the constructor; dispatchMessage runs the
	 * handler on the calling thread instead of queuing the message.
	 */
	public static final int MESSAGE_UPDATE_BUTTONS = 1000;
	public static final int MESSAGE_INVALIDATE = 1001;
	public static final int MESSAGE_DESTROY = 1002;
	
	/**
	 * When true, the tile size is fixed at TILE_SIZE_LARGE and zoom levels pass through the unit
	 * conversions unchanged.
	 */
	private boolean mForce256 = false;
	private DataUpdatesHandler dataUpdatesHandler;
	
	/**
	 * False until the first tile arrives; until then onDraw repaints the placeholder background on
	 * every frame.
	 */
	private boolean mHasMapTiles = false;
	/**
	 * Created on the first addLayerStatusListener call; onStatusChange does nothing while it is
	 * null.
	 */
	private Vector<LayerStatusListener> mLayerStatusListener;
	private PinchState mPinchState;
	
	/**
	 * Notified through onStatusChange after a layer's visibility changes or after a custom map
	 * layer is removed.
	 */
	public interface LayerStatusListener {
		public void onStatusChange(Layer layer);
	}
	
	/**
	 * Builds the layer config from the map configuration and constructs the control. With
	 * force256, the configured zoom levels are used as they are; otherwise they are converted with
	 * fromUnitZoomLevel. The tile size set in the force256 branch is replaced by MapTileConfig's
	 * size a few lines later, and the constructor and getTileSize then put the large size back
	 * when force256 is on.
	 */
	public static TileMapControl createTileMapControl(
			MapConfiguration mapConfig, 
			MapEventListener mapEventListener, 
			View view, Handler handler, Rectangle screenRectangle)
	{		
	    TileLayerConfig tlc = new TileLayerConfig();
	    MapTileConfig mapTileConfig = MapTileConfig.getInstance();
	    if (mapConfig.getForce256Enabled())
	    {
	        tlc.setMinZoomLevel(mapConfig.getMinimumZoomLevel());
	        tlc.setMaxZoomLevel(mapConfig.getMaximumZoomLevel());
	        tlc.setZoomLevel(mapConfig.getZoom());
	        tlc.setTileSize(TileMapConstant.TILE_SIZE_LARGE);
	    }
	    else
	    {	    
	        tlc.setMinZoomLevel(mapTileConfig.fromUnitZoomLevel(mapConfig.getMinimumZoomLevel()));
	        tlc.setMaxZoomLevel(mapTileConfig.fromUnitZoomLevel(mapConfig.getMaximumZoomLevel()));
	        tlc.setZoomLevel(mapTileConfig.fromUnitZoomLevel(mapConfig.getZoom()));
	    }
	    
        Coordinates coord = mapConfig.getCenter();
        // With no configured center, a fixed default coordinate is used.
        if (coord == null)
            coord = new Coordinates(39.82805, -98.57947);
        tlc.setCenter(coord);
        tlc.setTileSize(MapTileConfig.getInstance().getTileSize());
        tlc.setRectangle(screenRectangle);
        tlc.setZoomButtons(mapConfig.getZoomButtons());
        tlc.setTrafficButton(mapConfig.getTrafficButton());
        
		DebugFormatter.log("screenRectangle", screenRectangle.toString());
        
		DebugFormatter.log("Pre create TileMapControl", System.currentTimeMillis());
		TileMapControl tmc = new TileMapControl(mapConfig.getNBIContext(), TAG, handler, mapEventListener,
                tlc, view, mapConfig.getForce256Enabled());
		DebugFormatter.log("Post create TileMapControl", System.currentTimeMillis());
		((LocationLayer) tmc.mPinLayerManager.mLayerCollection.getLayer(LOCATION_LAYER_NAME)).showLocationUncertaintyRadius(mapConfig.getUncertaintyRadiusEnabled());
		return tmc;
	}

	/**
	 * The order of steps matters. MapTileConfig is initialized before any zoom conversion, the
	 * off-screen controllers and background tile exist before clearBackground, and the layers
	 * exist before chooseActiveBaseLayer and the transform recalc.
	 * readAndUpdateMapTileSourceInformation can call internalUpdate, but that call returns early
	 * because the state is still pending.
	 */
	public TileMapControl(NBIContext nbiContext, String name, Handler handler, MapEventListener mapEventListener,
			TileLayerConfig config, View view, boolean force256)
	{
		super(nbiContext, name, null, config);
		if (force256)
		{
		    setTileSize(TileMapConstant.TILE_SIZE_LARGE);
		    mForce256 = true;
		}
		mHandler = handler;
		mLive = true;
		mOuter = this;
		// The shared MapTileConfig is initialized here, before
		// readAndUpdateMapTileSourceInformation reads the cached tile source from it.
		MapTileConfig.getInstance().init((NBIContextImpl)nbiContext.getInternalObject());
		mInitializeState = STATE_INITIALIZE_PENDING;
		mView = view;
		mMapEventListener = mapEventListener;
		mMapTransform = new MapTransformAnimate(this);
		mOffScreenController = new OffScreenController(nbiContext, this);
		mPOIOffScreenController = new OffScreenController(nbiContext, this);
		// The POI controller works one zoom level off from the main one.
		mPOIOffScreenController.setZoomOffset(1);
		mResource = new Resource(nbiContext);

		// Copy the placeholder tile into an ARGB_8888 bitmap
		mBackgroundTile = mResource.getImage(Resource.BACKGROUND_TILE);
		Bitmap bitmap = Bitmap.createBitmap(mBackgroundTile.getWidth(), mBackgroundTile.getHeight(),
				Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(mBackgroundTile, 0, 0, null);
		// Replaces the placeholder with a new bitmap made from the ARGB_8888 copy, so later draws
		// use the converted pixels.
		mBackgroundTile = Bitmap.createBitmap(bitmap);

		mAnimationController = new AnimationController(this, view);
		mDrawQueue = new DrawQueue();
		mMissingTileThread = new MissingTileThread();
		mPinchState = new PinchState(this);
		mLayerCollection = new LayerCollection();
		mDrawLayerCollection = new LayerCollection();

		// Route, traffic and base map layers go into both collections, so they are fetched,
		// receive events and are painted by draw().
		TileLayer layer = LayerFactory.createRouteLayer(nbiContext, ROUTE_LAYER_NAME, this, config);
		mLayerCollection.addLayer(layer);
		mDrawLayerCollection.addLayer(layer);

		layer = LayerFactory.createTrafficLayer(nbiContext, TRAFFIC_LAYER_NAME, this, config);
		mLayerCollection.addLayer(layer);
		mDrawLayerCollection.addLayer(layer);
		// Traffic tiles get their own cache timeout, unlike the other built-in layers.
		layer.setCacheTimeout(TileMapConstant.TRAFFIC_TIME_OUT);

		layer = LayerFactory.createMapLayer(nbiContext, MAP_LAYER_NAME, this, config);
		mLayerCollection.addLayer(layer);
		mDrawLayerCollection.addLayer(layer);
		// Runs after the map layer is added so that the layer can be chosen as the active base
		// layer.
		chooseActiveBaseLayer();

		// The pin manager and interactive layer go only into the full collection, so draw() never
		// paints them; pins are drawn through drawSelected and the layers' own paths.
		mPinLayerManager = LayerFactory.createPinLayerManager(nbiContext, PIN_LAYER_MANAGER_NAME, this, config);
		mLayerCollection.addLayer(mPinLayerManager);
		mLayerCollection.addLayer(LayerFactory.createInteractiveLayer(nbiContext, INTERACTIVE_LAYER_NAME, this,
				config));

		mMapTransform.recalc(this);
		// Applies any cached tile source; that sets the zoom range and tile size and marks the
		// source as known.
		readAndUpdateMapTileSourceInformation();
		clearBackground();
		mView.invalidate();
		// Completes initialization 50 ms later unless the second onDraw has already done so;
		// completeInitialize ignores repeat calls.
		mView.postDelayed(new Runnable()
		{
			public void run()
			{
				completeInitialize();
			}
		}, 50);

		setupPhoneStateListener();

		// The data refresh first runs after 60 s and then every 60 s.
		int updatePeriod = 60000;
		dataUpdatesHandler = new DataUpdatesHandler(updatePeriod, updatePeriod);
	}

	@Override
    public int getTileSize()
    {
	    if (mForce256)
	        return TileMapConstant.TILE_SIZE_LARGE;

        return super.getTileSize();
    }

    public boolean isForce256Enabled()
	{
	    return mForce256;
	}

	/**
	 * Under force256 internal and unit zoom levels are the same; otherwise MapTileConfig converts
	 * between them.
	 */
	public int toUnitZoomLevel(int zoomLevel)
	{
	    if (mForce256)
	        return zoomLevel;
	    else
	        return MapTileConfig.getInstance().toUnitZoomLevel(zoomLevel);
	}

	public int fromUnitZoomLevel(int zoomLevel)
	{
        if (mForce256)
            return zoomLevel;
        else
            return MapTileConfig.getInstance().fromUnitZoomLevel(zoomLevel);
	}

    /**
     * Reports the minimum zoom converted to unit levels, or unchanged under force256.
     */
    public int getMinUnitZoomLevel()
    {
        int minZoomLevel = getMinZoomLevel();

        if (mForce256)
            return minZoomLevel;
        else
            return MapTileConfig.getInstance().toUnitZoomLevel(minZoomLevel);
    }

    public int getMaxUnitZoomLevel()
    {
        int maxZoomLevel = getMaxZoomLevel();

        if (mForce256)
            return maxZoomLevel;
        else
            return MapTileConfig.getInstance().toUnitZoomLevel(maxZoomLevel);
    }

    /**
     * Under force256, returns the unit level matching internal level 0 and adds it to
     * MapTileConfig's zoom bounds; without force256 the offset is 0.
     */
    private int getForce256Offset()
    {
        if (!mForce256)
            return 0;
        return MapTileConfig.getInstance().toUnitZoomLevel(0);
    }
	
	public void addToLayerCollection(Layer layer)
	{
	    mLayerCollection.addLayer(layer);
	}
	
	public void removeFromLayerCollection(Layer layer)
	{
	    mLayerCollection.removeLayer(layer);
	}
	
	public void addToDrawCollection(Layer layer)
	{
	    mDrawLayerCollection.addLayer(layer);
	}
	
	public void removeFromDrawCollection(Layer layer)
	{
	    mDrawLayerCollection.removeLayer(layer);
	}
	
	/**
	 * Picks the active base layer for the current zoom level.
	 */
	private void chooseActiveBaseLayer()
	{
		int zoom = getZoomLevel();
		chooseActiveBaseLayer(zoom);
	}
	
	/**
	 * Walks the layers in reverse z-order and takes the first visible base TileLayer whose custom
	 * source is null or covers zoomLevel. For example, a custom base layer limited to levels 5 to
	 * 12 is passed over at level 14, and a base layer with no custom source is taken. If nothing
	 * matches, the previous choice stays.
	 */
	private void chooseActiveBaseLayer(int zoomLevel)
	{
	    Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
	    for (int i = 0; i < vector.size(); i += 1)
	    {
	        Layer layer = vector.elementAt(i);
	        if (!(layer instanceof TileLayer) )
	            continue;
	        if (!layer.isVisible())
	            continue;
	        TileLayer tileLayer = (TileLayer) layer;
	        if (!tileLayer.isBaseLayer())
	            continue;
	        
        	MapTileSourceInformation mtsi = tileLayer.getCustomTileSource();
	        if (mtsi == null || (zoomLevel >= mtsi.getMinZoom() && zoomLevel <= mtsi.getMaxZoom()))
	        {
	        	mActiveBaseLayer = tileLayer;
	        	return;
	        }
	    }
	}
	
	public TileLayer getActiveBaseLayer()
	{
	    return mActiveBaseLayer;
	}
	
    /**
     * After destroy the view is null, so the runnable is dropped and false is returned.
     */
    @Override
	public boolean postDelayed(Runnable action, long delay) {
    	boolean ret = false;
    	if (mView != null) {
    		ret = mView.postDelayed(action, delay);
    	}
    	return ret;
	}
    
    /**
     * Offers the trackball event to each layer that wants UI events, in reverse z-order; the first
     * layer to handle it ends the loop.
     */
    @Override
    public boolean onTrackballEvent(TrackballEvent trackballEvent)
    {
        boolean rc = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !rc; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                rc = layer.onTrackballEvent(trackballEvent);
            }
        }
        return rc;
    }

	/**
	 * Only the first call has an effect: it marks initialization done and runs a full recalc, tile
	 * list rebuild and fetch.
	 */
	private void completeInitialize()
	{
	    if (mInitializeState != STATE_INITIALIZE_DONE) 
        {
			mInitializeState = STATE_INITIALIZE_DONE;
        	internalUpdate(true);
        }
	}
	
	public View getView()
	{
		return mView;
	}

	/**
	 * mLive is cleared first so that internalUpdate calls made during teardown return at once. The
	 * listeners and timers are stopped before the layers and controllers they use are destroyed.
	 * The destroy message goes to the handler on this thread, and the base class is destroyed
	 * last.
	 */
	public void destroy()
	{
		mLive = false;

		teardownPhoneStateListener();
		
		if(dataUpdatesHandler != null)
		{
			dataUpdatesHandler.destroy();
			dataUpdatesHandler = null;
		}
	    // Uses the full collection, so the pin manager and interactive layer are destroyed too.
	    Vector<?> v = mLayerCollection.getZOrderList();	    
	    for (int i = 0; i < v.size(); i++)
	    {
	        Layer layer = (Layer)v.elementAt(i); 
            layer.destroy();
	    }

	    if (mMissingTileThread != null)
	    {
	        mMissingTileThread.destroy();
	        mMissingTileThread = null;
	    } 
	    if (mAnimationController != null) 
        {
			mAnimationController.destroy();
			mAnimationController = null;
	    }
	    mBackgroundTile = null;
	    // With mOuter null, the tile listener, the draw queue runnable, the delayed sync and the
	    // missing-tile retry all skip their work.
	    mOuter = null;
	    mDrawQueue = null;
	    if (mMapTileHandler != null)
	    {
	        mMapTileHandler.destroy();
	        mMapTileHandler = null;
	    } 
	    mMapEventListener = null;
	    mResource = null;
	    if (mOffScreenController != null)
	    {
	    	mOffScreenController.destroy();
	    	mOffScreenController = null;
	    }
        if (mPOIOffScreenController != null)
        {
        	mPOIOffScreenController.destroy();
        	mPOIOffScreenController = null;
        }
	    mView = null;
	    mLayerCollection = null;
	    mDrawLayerCollection = null;
	    mMapTransform = null;
	    mBitmapFactoryOptions = null;
	    mActiveBaseLayer = null;
	    mBitmapConfig = null;
	    mDelaySync = null;
	    mPinchState = null;
	    if (mLayerStatusListener != null)
	    {
	    	mLayerStatusListener.removeAllElements();
	    	mLayerStatusListener = null;
	    }
	    mPinLayerManager = null;
	    mPhoneStateListener = null;
	    if (mHandler != null)
	    {
	    	// dispatchMessage runs the handler on the calling thread, so the owner sees
	    	// MESSAGE_DESTROY before this method returns.
	    	Message msg = new Message();
	    	msg.arg1 = MESSAGE_DESTROY;
	    	mHandler.dispatchMessage(msg);
	    	mHandler = null;
	    }
	    
	    super.destroy();
	}

	/**
	 * Must be called only before destroy, because it uses fields that destroy sets to null. Each
	 * layer and each controller releases what it can.
	 */
	public void onLowMemory()
	{
		DebugFormatter.log(TAG, "onLowMemory");
		
	    Vector<Layer> v = mLayerCollection.getZOrderList();	    
	    for (int i = 0; i < v.size(); i++)
	    {
	        Layer layer = v.elementAt(i); 
            layer.onLowMemory();
	    }
		mAnimationController.onLowMemory();
		mMapTileHandler.onLowMemory();
		mOffScreenController.onLowMemory();
		mPOIOffScreenController.onLowMemory();
	}
	
    public PinchState getPinchState() {
    	return mPinchState;
    }
    
    public MapTransform getMapTransform()
    {
        return mMapTransform;
    }
    
    public OffScreenTileEntryCollection getOffScreenTileEntries()
    {
        return mOffScreenController.getTileEntries();
    }
        
    public OffScreenController getOffScreenController()
    {
    	return mOffScreenController;
    }
    
    public OffScreenTileEntryCollection getPOIOffScreenTileEntries()
    {
        return mPOIOffScreenController.getTileEntries();
    }
        
    public OffScreenController getPOIOffScreenController()
    {
    	return mPOIOffScreenController;
    }
    
    public MapEventListener getMapEventListener()
    {
        return mMapEventListener;
    }

    public Handler getHandler()
    {
        return mHandler;
    }
    
    public Rectangle getOffScreenRectangle()
    {
        return mOffScreenController.getOffScreenRectangle();
    }
    
    public Bitmap getOffScreenStateBitmap()
    {
    	return mOffScreenController.getBitmap();
    }
    
    public Bitmap getBackgroundTile() {
    	return mBackgroundTile;
    }
    
    /**
     * Duplicate listeners are kept, and each entry is notified separately.
     */
    public void addLayerStatusListener(LayerStatusListener listener)
    {
    	if (mLayerStatusListener == null)
    		mLayerStatusListener = new Vector<LayerStatusListener>();
    	mLayerStatusListener.add(listener);
    }
    
    /**
     * Does nothing until initialization is done. It rebuilds both off-screen tile lists,
     * optionally invalidating every tile. Without animation it cancels and restarts all fetches,
     * redraws the tile layers into the off-screen canvas and invalidates the view. During
     * animation only the active base layer is fetched and drawn through drawAnimating, and the
     * view is not invalidated.
     */
    public void sync(boolean animating, boolean invalidateAllTiles)
    {
        if (mInitializeState != STATE_INITIALIZE_DONE)
            return;

        mOffScreenController.updateTileList(invalidateAllTiles, false);
        mPOIOffScreenController.updateTileList(invalidateAllTiles, false);
        
        if (!animating)
        {
        	cancelFetchData();
            fetchData(true);
            draw(mOffScreenController.getCanvas(), 
                    mOffScreenController.getOffScreenRectangle(),
                    true,
                    true);
            mView.invalidate();
        }
        else
        {
        	TileLayer mapLayer = mActiveBaseLayer;
            mapLayer.fetchData(true);
            mapLayer.drawAnimating(mOffScreenController.getCanvas(), 
            		mOffScreenController.getOffScreenRectangle(),
            		true);
        }
    }

	@Override
	public void setTileLayerDrawListener(TileLayerDrawListener listener) {
		// Set the tileLayerDrawListener for all base tile layers
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (!(layer instanceof  TileLayer))
                continue;
            TileLayer tileLayer = (TileLayer)layer;
            if (!tileLayer.isBaseLayer())
                continue;
            tileLayer.setTileLayerDrawListener(listener);
        }
        // Stored so that addMapLayer can give it to base layers created later.
        mTileLayerDrawListener = listener;
	}
	
	/**
	 * Clears the background when a recalc happens.
	 */
	public void internalUpdate(boolean recalc)
	{
		internalUpdate(recalc, false, true);	
	}
	
	/**
	 * Returns while pending, after destroy, or once the animation controller is gone. During a
	 * zoom animation or pinch the transform is left alone. Otherwise a recalc happens when asked
	 * for or when the screen has moved outside the off-screen bounds. For example, a small
	 * moveCenter with recalc false only rebuilds tiles once the pan leaves the covered area. The
	 * animating flag is not read in this body.
	 */
	private void internalUpdate(boolean recalc, boolean animating, boolean clearBgd)
	{
		DebugFormatter.log("internalUpdate: recalc = ", recalc);
        if (mInitializeState == STATE_INITIALIZE_PENDING) {
            return;
        }
		if (!mLive)
			return;
		if (mAnimationController == null)
			return;
		
		if (!mAnimationController.isZoomAnimating() && !isPinching())
		{
			if (recalc || mOffScreenController.isCurrentScreenOutsideOffScreenBounds())
			{
				mMapTransform.recalc(this);
				mOffScreenController.updateTileList(false, clearBgd);
	            mPOIOffScreenController.updateTileList(false, false);
				cancelFetchData();
				fetchData(true);
				// A fetch has just been issued, which covers any request that DataUpdatesHandler
				// left pending.
				setFetchPending(false);
				DebugFormatter.log(TAG, mMapTransform);
			}
		}
        
		if (!mAnimationController.isZoomAnimating())
		{
		    mView.invalidate();
		}
		
		// A fetch requested by the data refresh timer waits here until panning stops.
		if (!isPanning() && fetchPending())
		{
			setFetchPending(false);
			fetchData(true);
		}
	}
	
    /**
     * The listener gets the new size before a full recalc. The listener is null after destroy, so
     * this is valid only on a live control.
     */
    @Override	
    public void setScreenRectangle(Rectangle rectangle) 
    {
        DebugFormatter.log("setSize", rectangle.toString());
        
        super.setScreenRectangle(rectangle);
        getMapEventListener().onMapResize(rectangle.getWidth(), rectangle.getHeight());
        
        internalUpdate(true);
    }
    
    public boolean isAnimating()
    {
        if (mAnimationController == null)
            return false;
        
        return mAnimationController.isAnimating();
    }    
    
    
	/**
	 * Same as setCenterInternal with notification to the listener turned on.
	 */
	public void setCenter(double latitude, double longitude, 
			boolean animate, boolean byUserAction)
	{
		setCenterInternal(latitude, longitude, animate, byUserAction, true);
	}
	
	// The notifyUser parameter indicates whether the ui will be notified
	// that the center has changed.
	public void setCenterInternal(double latitude, double longitude, 
			boolean animate, boolean byUserAction, boolean notifyUser)
	{
        // Coordinates that exactly match the current center are ignored. While any animation runs,
        // the request is only stored in PendingCenterCoord, and a later request replaces an
        // earlier one. Without animation the transform gets the new center first, and the base
        // class then stores the center as the transform holds it. After an internalUpdate without
        // recalc, the listener is told unless notifyUser is false.
        if (mAnimationController == null)
            return;
		
		if (getCenterLatitude() == latitude &&
			getCenterLongitude() == longitude)
		{
			return;
	    }
		
		if (mAnimationController.isAnimating())
		{
			PendingCenterCoord = new Coordinates(latitude, longitude);
			return;
		}
		
		// The controller can refuse a pan animation between the two points; the move then happens
		// at once.
		if (animate)
			animate = mAnimationController.canPanAnimate(getCenterLatitude(), 
					getCenterLongitude(), latitude, longitude);
		
		if (!animate)
		{			
			mMapTransform.setCenter(latitude, longitude);
			
			super.setCenter(mMapTransform.getCenterLatitude(), 
					mMapTransform.getCenterLongitude(), false, byUserAction);        
	        
			internalUpdate(false);
			if (notifyUser)
				getMapEventListener().onMapCenterAndZoomChange(
						mMapTransform.getCenterLatitude(), 
						mMapTransform.getCenterLongitude(),
						getZoomLevel(), 
						false, 	// animating
						byUserAction);
		}
		else
		{
			// The pan starts from the transform's center; the listener hears of the change through
			// the animation path, not here.
			mAnimationController.panAnimate(mMapTransform.getCenterLatitude(), 
					mMapTransform.getCenterLongitude(), latitude, longitude, byUserAction);
		}
	}
     
    public void moveCenter(int dx, int dy, boolean animating, boolean byUserAction)
	{		
		// A zero offset on both axes does nothing. Otherwise the transform moves by the pixel
		// offset, the base center follows it, and the listener is told only when not animating.
		if (dx != 0 || dy != 0)
		{
			mMapTransform.moveCenter(dx, dy);
			super.setCenter(mMapTransform.getCenterLatitude(), 
					mMapTransform.getCenterLongitude(), false, byUserAction);

			internalUpdate(false, animating, true);
			if (!animating)
				getMapEventListener().onMapCenterAndZoomChange(
						mMapTransform.getCenterLatitude(), 
						mMapTransform.getCenterLongitude(),
						getZoomLevel(), 
						animating, 
						byUserAction);
		}
	}

    // This zoom center point is in screen coordinates.
    public void setZoomLevel(int zoomLevel, boolean animate, boolean byUserAction, int screenCenterX, int screenCenterY)
    {
		// A request for the current level only refreshes the buttons. Otherwise the active base
		// layer is re-chosen for the new level and the pin manager is told before the zoom
		// happens. The zoom is animated unless a pinch is in progress; otherwise it is set at once
		// and recalculated without clearing the background. The listener gets the requested level
		// even while the animation is still running.
		int currentZoomLevel = getZoomLevel();
    
        if (zoomLevel != currentZoomLevel)
        {
            chooseActiveBaseLayer(zoomLevel);
    
            mPinLayerManager.zoomLevelChanged();
            
		    // Animate the zoom unless a pinch is in progress.
			if (animate && !isPinching())
		    {
				handleAnimationZoom(zoomLevel, byUserAction, screenCenterX, screenCenterY);
		    }
		    else
		    {
    			super.setZoomLevel(zoomLevel, false, byUserAction);
    			// Clearing the background is skipped so that the old off-screen content stays
    			// visible until new tiles arrive.
    			internalUpdate(true, false, false);
		    }
		    getMapEventListener().onMapCenterAndZoomChange(getCenterLatitude(),
		    		getCenterLongitude(), zoomLevel, animate, byUserAction);
        }
        
        updateMapButtons();
    }

    @Override
    public void setZoomLevel(int zoomLevel, boolean animate, boolean byUserAction)
    {
        // Zooms about the screen center.
        setZoomLevel(zoomLevel, animate, byUserAction, getScreenCenterX(), getScreenCenterY());
    }
    
    /**
     * Creates the tile handler on first use with this control's tile listener, and returns the
     * same instance on every later call.
     */
    @Override
    public MapTileHandler getMapTileHandler()
    {
    if (mMapTileHandler == null)
    {
        mMapTileHandler = new NBMapTileHandlerDecorator(this, newMapTileRequestListener(), getContext());
        return mMapTileHandler;
    }
        
    return mMapTileHandler;
    }
    
    /**
     * Outstanding fetches are cancelled first. A snapshot and the starting transform are saved
     * only when no animation is running, so chained zooms scale from the first snapshot. The
     * target zoom and center are set on the base class without animation, and the animation
     * controller then scales the snapshot by the level difference.
     */
    private void handleAnimationZoom(int zoomLevel, boolean byUserAction, int screenCenterX, int screenCenterY) {
		int currentZoomLevel = getZoomLevel();

        cancelFetchData();
        
        if (mAnimationController == null ||
        	mOffScreenController == null ||
        	mMapTransform == null)
            return;
        
        // No animation before, save the fromTransform.
        if (!isAnimating()) {
        	mOffScreenController.takeCompositeSnapshot(false);
        	mMapTransform.saveFromTransform(this);
        }
        // Save the last transform.
        mMapTransform.saveLastTransform(this);
        
        double latitude = 0.0, longitude = 0.0;
        
        Coordinates centerCoord = getCenter();

        // A zoom point off the screen center moves the new center halfway toward that point. For
        // example, with the center at (240,400) and a tap at (340,400), xOffset is (240-340)/2 =
        // -50 and the new center x is 290. The division truncates toward zero, and the pixel is
        // converted at the old zoom.
        if (!isZoomAtCenterPoint(screenCenterX, screenCenterY)) {
	        int xOffset = (getScreenCenterX() - screenCenterX) / 2;
	        int yOffset = (getScreenCenterY() - screenCenterY) / 2;
	        
	        int newCenterX = getScreenCenterX() - xOffset;
	        int newCenterY = getScreenCenterY() - yOffset;
	        
	        double[] newLatLon = new double[2];
	        mMapTransform.screenPixelToLatLon(newCenterX, newCenterY, newLatLon);
	        
	        latitude = newLatLon[0];
	        longitude = newLatLon[1];
		} else {
			latitude = centerCoord.getLatitude();
			longitude = centerCoord.getLongitude();
		}
        
        // Set the new zoom level but don't kick off the zoom animation.
		super.setZoomLevel(zoomLevel, false, byUserAction);

		// Update the center and map transform, used in zoom animation.
		mMapTransform.recalc(this);

		super.setCenter(latitude, longitude, false, byUserAction);		
		mMapTransform.setCenter(latitude, longitude);
		
		// Kick off the zoom animation.
		if (zoomLevel < currentZoomLevel) {
			
			// The level difference is passed on; for example, going from level 12 to 10 calls
			// zoomOut with 2.
			mAnimationController.zoomOut(screenCenterX, screenCenterY, byUserAction, 
											currentZoomLevel - zoomLevel);
		} else {
			mAnimationController.zoomIn(screenCenterX, screenCenterY, byUserAction, 
											zoomLevel - currentZoomLevel);
		}
		
		// This ends in internalUpdate(false); while the zoom animates, that call skips both the
		// recalc and the invalidate.
		invalidate(this, getScreenRectangle());
    }

    /**
     * The handler runs synchronously on this thread; it must not have been cleared by destroy.
     */
    private void updateMapButtons()
    {
        Message msg = new Message();
        msg.arg1 = MESSAGE_UPDATE_BUTTONS;
        mHandler.dispatchMessage(msg);
    }

	/**
	 * With a new zoom level, the center is set first without animation. If the target was
	 * off-screen or the center actually changed, the background is cleared and animation is turned
	 * off, so only a zoom in place animates. The zoom then uses the screen center captured before
	 * the move. With the same level, only a pan happens, and only if the center differs.
	 */
	@Override
	public void setCenterAndZoom(double latitude, double longitude, int zoomLevel, boolean animate, boolean byUserAction)
	{
		if (mMapTransform == null)
			return;

		int oCenterX = getScreenCenterX();
		int oCenterY = getScreenCenterY();
		
		if (getZoomLevel() != zoomLevel)
		{
		    double oldLatitude = getCenterLatitude();
		    double oldLongitude = getCenterLongitude();
		    
		    boolean clrbackground = false;
		    // Checked against the transform before the center moves, so this asks whether the
		    // target was visible in the old view.
		    if (!mMapTransform.isLatLonVisible(latitude, longitude))
		        clrbackground = true;

	    	super.setCenter(latitude, longitude, false, byUserAction);        

			mMapTransform.setCenter(latitude, longitude);
			
			if (oldLatitude != latitude || oldLongitude != longitude)
			{
			    clrbackground = true;
			    animate = false;
			}
			if (clrbackground)
			    clearBackground();
            
            setZoomLevel(zoomLevel, animate, byUserAction, oCenterX, oCenterY);
		}
		else
		{
			if (getCenterLatitude() != latitude || getCenterLongitude() != longitude)
			    setCenter(latitude, longitude, animate, byUserAction);
		}
		
	}
	
	/**
	 * Only onMapTile and onRequestError act, and both stop once destroy has cleared mOuter; the
	 * other callbacks do nothing.
	 */
	private MapTileListener newMapTileRequestListener()
	{
	       return new MapTileListener()
	        {
	            public void onMapTile(MapTileInformation mapTileInformation, MapTileHandler handler)
	            {
	                if (handler != mMapTileHandler) {}
	                
	                if (mOuter != null)
	                    onMapTileReceived(mOuter, mapTileInformation);
	            }

                public void onRequestError(NBException exception, NBHandler handler)
                {                    
                    // Errors go to the layer's error handler along with the handler that reported
                    // them.
                    if (mOuter != null)
                        onMapTileErrorEvent(exception, (MapTileHandler)handler);
                }

                public void onMapUrl(MapTileSourceInformation mapUrl,
                        MapTileHandler handler)
                {
                }

                public void onRouteUrl(MapTileSourceInformation routeUrl,
                        MapTileHandler handler)
                {
                }

                public void onTrafficUrl(MapTileSourceInformation trafficUrl,
                        MapTileHandler handler)
                {
                }

                public void onRequestCancelled(NBHandler handler)
                {
                }

                public void onRequestComplete(NBHandler handler)
                {
                }

                public void onRequestProgress(int percentage, NBHandler handler)
                {
                }

                public void onRequestStart(NBHandler handler)
                {
                }

                public void onRequestTimedOut(NBHandler handler)
                {
                }

                public void onRouteSelectorUrl(
                        MapTileSourceInformation routeSelectorUrl,
                        MapTileHandler handler)
                {
                }
	        };
	}
    
    @Override
	protected void cancelFetchData()
	{
	    cancelFetchData(false);
	}
    /**
     * Cancels every layer's fetch in z-order, or only the tile layers when tileLayerOnly is set,
     * and then cancels the handler's outstanding requests.
     */
    private void cancelFetchData(boolean tileLayerOnly)
    {
        Vector<Layer> vector = mLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (tileLayerOnly && !(layer instanceof TileLayer))
                continue;
            layer.cancelFetchData();
        }
        
        getMapTileHandler().cancelRequest();
	}
	
    @Override
    protected void fetchData(boolean forceNetworkRequest)
    {
        fetchData(forceNetworkRequest, false);
    }
    
    /**
     * Nothing is fetched during an animation unless it is a delay animation. Among base layers
     * only the active one fetches, while overlays and non-tile layers all do. The send time is
     * recorded last; the missing-tile retry waits 10 s after it.
     */
    private void fetchData(boolean forceNetworkRequest, boolean tileLayerOnly)
    {
        if (mAnimationController.isAnimating() && !mAnimationController.isDelayAnimating())
            return;
       
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size(); i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (tileLayerOnly && !(layer instanceof TileLayer))
                continue;

            // In the case when we've got a base TileLayer, we only 
            // fetchData on the one that is active
            if (layer.isBaseLayer() && layer != mActiveBaseLayer)
                continue;
            
            layer.fetchData(forceNetworkRequest);
        }
        
        mMissingTileThread.requestNewTile();
    }
    
	// Queues a received map tile for drawing
	protected void onMapTileReceived(TileLayer fromLayer, MapTileInformation mapTileInformation)
	{
		// This may run on the tile callback's thread: append is synchronized and posts the actual
		// drawing to the view thread. A tile arrival also resets the missing-tile retry count.
		DebugFormatter.log("TileMapControl.onMapTileReceived", mapTileInformation);
        mDrawQueue.append(mapTileInformation);
		mMissingTileThread.gotNewTile();
		mHasMapTiles = true;
	}
		
    /**
     * Gives the tile to each tile layer in z-order, skipping inactive base layers, and draws into
     * the off-screen canvas. It returns after destroy, when the collection is null. Exceptions are
     * printed and swallowed so that the draw queue keeps going.
     */
    void drawTile(MapTileInformation mapTileInformation)
    {
		try {
			if(mLayerCollection == null || mapTileInformation == null)
				return;
			
			Vector<Layer> vector = mLayerCollection.getZOrderList();
			
			for (int i = 0; i < vector.size(); i+=1)
			{
				Layer layer = vector.elementAt(i);
				if (!(layer instanceof TileLayer))
					continue;
				TileLayer tileLayer = (TileLayer)layer;
	
				// there is only one baseTileLayer that is currently active, use it
				if (tileLayer.isBaseLayer() && tileLayer != mActiveBaseLayer)
					continue;
	
				tileLayer.drawTile(mOffScreenController.getCanvas(), 
						mOffScreenController.getOffScreenRectangle(),
						mapTileInformation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }

    /**
     * Covers the whole off-screen bitmap with the placeholder tile.
     */
    public void clearBackground()
    {
        drawOffScreenBackground(mOffScreenController.getCanvas(),
                                mOffScreenController.getOffScreenRectangle());
    }
    
    /**
     * Repeats the placeholder from (0,0) in steps of its own size, and the canvas clips the last
     * column and row. For example, a width of 600 with 256-pixel tiles draws columns at 0, 256 and
     * 512.
     */
    private void drawOffScreenBackground(Canvas canvas, Rectangle rectangle)
    {
DebugFormatter.log(TAG, "drawOffScreenBackground");
        if (canvas == null)
            return;

        int x, y;
        int xSpacing = mBackgroundTile.getWidth();
        int ySpacing = mBackgroundTile.getHeight();

        for (x = 0; x < rectangle.getWidth(); x += xSpacing)
        {
            for (y = 0; y < rectangle.getHeight(); y += ySpacing)
            {
                canvas.drawBitmap(mBackgroundTile, x, y, null);
            }
        }
    }
    
    /**
     * Draws placeholder tiles on the screen canvas inside the background-visible rect, skipping
     * cells that lie wholly inside the rect the off-screen bitmap covers.
     */
    private void drawBackgroundExcludingRect(Canvas canvas)
    {
        Rect backRect = mOffScreenController.getBackgroundVisibleRect();
        Rect visRect = mOffScreenController.getScreenDrawnRect();
        
        if (backRect.width() <= 0 || backRect.height() <= 0)
            return;
        
        if(null == mBackgroundTile)
        	return;
        
        int xSpacing = mBackgroundTile.getWidth();
        int ySpacing = mBackgroundTile.getHeight();
        
        byte outsideState = mOffScreenController.getOutsideState();
        
        for(int r = backRect.left; r < backRect.right; r += xSpacing)
        {
            // The direction depends on the screen's position. Unless the screen is outside at the
            // bottom or the rect starts at top 0, rows are laid from the top. Otherwise they are
            // laid from the bottom edge upward, so the partial row lands at the top.
            if((outsideState & OffScreenController.OUTSIDE_BOTTOM) ==0 && backRect.top != 0) 
           	{
            	int yMax;
                // Adds a row when the height is not a multiple of the tile height. For example, a
                // height of 300 with 256-pixel tiles draws rows at top, top+256 and top+512 going
                // down, or at bottom-256 and bottom-512 going up.
                if (backRect.height() % ySpacing != 0)
                    yMax = backRect.bottom + ySpacing;
                else
                    yMax = backRect.bottom;

                for(int c = backRect.top; c < yMax; c += ySpacing)
                {
                    if(!visRect.contains(r, c, r + xSpacing, c + ySpacing))
                    {                                                
                        canvas.drawBitmap(mBackgroundTile, r, c, null);
                    }
                }
            }
            else 
            {
            	int yMin;
                if (backRect.height() % ySpacing != 0)
                    yMin = backRect.top - ySpacing;
                else
                    yMin = backRect.top;

                for(int c = backRect.bottom - ySpacing; c >= yMin; c -= ySpacing)
                {
                    if(!visRect.contains(r, c, r + xSpacing, c + ySpacing))
                    {    
                        canvas.drawBitmap(mBackgroundTile, r, c, null);
                    }
                }
            }
        }
    }

    private void drawSelected(Canvas canvas, Rectangle rectangle, boolean offScreenBitmap)
    {
        // Draws the selected pin on top of everything else.
        mPinLayerManager.drawSelected(canvas, rectangle, offScreenBitmap);    
    }
    
    /**
     * Draws nothing until a tile source is known. With drawTiles set, only tile layers are painted
     * (the active base layer and overlays), which is how sync fills the off-screen bitmap. Without
     * it, only the non-tile layers in the draw collection are painted, which is how each screen
     * frame adds overlays.
     */
    public void draw(Canvas canvas, Rectangle rectangle, boolean drawTiles, boolean offScreenBitmap)
    {
if (!mHasMapTileSource)
    return;

        Vector<Layer> vector = mDrawLayerCollection.getZOrderList();
        for (int i = 0; i < vector.size(); i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (drawTiles)
            {
                if (layer instanceof TileLayer)
                {
                    if (layer.isBaseLayer() && layer != mActiveBaseLayer)
                        continue;
                    layer.draw(canvas, rectangle, offScreenBitmap);                    
                }
            }    
            else
            {
                if (!(layer instanceof TileLayer))
                {
                    layer.draw(canvas, rectangle, offScreenBitmap);
                }
            }
        }
    }
    
    public LayerCollection getLayerCollection()
    {
        return mLayerCollection;
    }
    
    /**
     * Scales the snapshot about the pinch midpoint, then draws the non-tile layers unscaled. For
     * example, at scale 2 with the midpoint at (200,300), that pixel stays fixed and other pixels
     * double their distance from it. Without a snapshot, nothing is drawn this frame.
     */
    public void onDrawPinching(Canvas canvas) {
    	Bitmap bitmap = mOffScreenController.getCompositeSnapshot();
    	if (bitmap != null) {
    		canvas.save();
    		
    		PinchState pinchState = getPinchState();
    		float scale = pinchState.getScale();

    		canvas.scale(scale, scale, pinchState.getMidPointX(), pinchState.getMidPointY());
    		canvas.drawBitmap(bitmap, 0, 0, null);
    		
    		canvas.restore();
    		
    	    draw(canvas, getScreenRectangle(), false, false);
    	}
    }
    
    /**
     * A pinch takes over the whole frame. Otherwise the first call moves initialization to
     * initializing and the second completes it. While animating, the scaled snapshot stands in for
     * the map. Otherwise the first frame clears, syncs and takes ownership of the off-screen
     * bitmap without copying it, and later frames copy it. Overlays, the selected pin and the
     * listener's paint then follow on every path.
     */
    public void onDraw(Canvas canvas)
    {
    	DebugFormatter.log("onDraw", this);
       
        if (isPinching()) {
        	onDrawPinching(canvas);
        	return;
        }
        
    	Bitmap bitmap = null;

        if (mInitializeState == STATE_INITIALIZE_PENDING) {
			mInitializeState = STATE_INITIALZING;
        } else if (mInitializeState == STATE_INITIALZING) {
        	completeInitialize();
        }
        
        if (mAnimationController.isAnimating()) {
        	bitmap = mOffScreenController.getCompositeSnapshot();
        	if (bitmap != null) {
        		canvas.save();
        		
        		// The snapshot is scaled about the animation's zoom center, so the tapped point
        		// stays under the finger while zooming.
        		float scale = mAnimationController.getScale();
        		canvas.scale(scale, scale, mAnimationController.getCenterZoomAnimationX(), 
        									mAnimationController.getCenterZoomAnimationY());
        		canvas.drawBitmap(bitmap, 0, 0, null);

        		canvas.restore();
        	}
        }
        
        if (bitmap == null) {
			if (!mOffScreenController.getOwnershipBitmap())
			{
			    clearBackground();
			    // tilemapcontrol keeps the bitmap to make sure it can draw to it
			    sync(false, true);
			    // Once ownership is taken, later frames take the copy branch.
			    mOffScreenController.setOwnershipBitmap();
			}
			else
			{
			    if (!mHasMapTiles)
			    {
			        clearBackground();
			    }
			    
				bitmap = mOffScreenController.getBitmap();

		        // if the current screen has gone outside of the area covered by the offscreen bitmap,
		        // fill the uncovered parts with background tiles
		        if (mOffScreenController.isCurrentScreenOutsideOffScreenBounds())
		        {
		            drawBackgroundExcludingRect(canvas);
		        }
		        
				// Copies the visible part of the off-screen bitmap into the screen rect it covers,
				// which can be smaller than the screen after a pan.
				canvas.drawBitmap(bitmap, 
								  mOffScreenController.getOffScreenVisibleRect(), 
								  mOffScreenController.getScreenDrawnRect(), 
								  null);
    		}        	
        }

        draw(canvas, getScreenRectangle(), false, false);
        drawSelected(canvas, getScreenRectangle(), false);

        getMapEventListener().onMapPaint(canvas);
    
    }  // end of onDraw

    /**
     * Only the top-left screen pixel is converted to world pixels; width and height are used as
     * they are. The off-screen controller decides whether tiles cover that world rect.
     */
    public boolean isImageReady(int x, int y, int width, int height) {
    	
    	boolean rc = true;
    	
    	int[] screenXY = new int[2];
		
    	mMapTransform.screenPixelToWorldMapPixel(x, y, screenXY);
		Rectangle r = new Rectangle(screenXY[0], screenXY[1], width, height);

		rc = mOffScreenController.isImageReady(r);
		
    	return rc;
    }
    
    /**
     * Takes a snapshot of all layers and crops it. Bitmap.createBitmap throws if the region runs
     * past the snapshot's bounds, and null is returned when there is no snapshot.
     */
    public Bitmap createImage(int x, int y, int width, int height) {
    	
    	Bitmap bitmap = null;
    	
    	mOffScreenController.takeCompositeSnapshot(true);

    	Bitmap csBitmap = mOffScreenController.getCompositeSnapshot();
    	
    	if (csBitmap != null) {
	    	bitmap = Bitmap.createBitmap(csBitmap, x, y, width, height);		
    	} 
    	
    	return bitmap;
    }
    
    public void takeSnapshot(boolean allLayers) {
    	mOffScreenController.takeCompositeSnapshot(allLayers);
    }
    
    /**
     * Takes a snapshot of all layers and scales the requested region to fill the whole target
     * bitmap; for example, a 100x100 region drawn into a 50x50 bitmap is halved. Returns false if
     * no snapshot exists.
     */
    public boolean takeSnapshot(int x, int y, int width, int height, Bitmap bitmap) {
    	
    	boolean ret = false;
    	
    	mOffScreenController.takeCompositeSnapshot(true);

    	Bitmap csBitmap = mOffScreenController.getCompositeSnapshot();
    	
    	if (csBitmap != null) {
	    	
    		Canvas canvas = new Canvas(bitmap);
    		canvas.drawBitmap(csBitmap, new Rect(x, y, x + width, y + height), 
    				new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) , null);
    		
    		ret = true;
    	}  
    	
    	return ret;
    }

    /**
     * Sends the event to the matching handler; other event types stay unhandled. After any event,
     * a draw is posted if the queue needs one, which also restarts drawing when a posted draw has
     * been pending for more than 2 s.
     */
    public boolean handleEvent(Event event)
    {
        boolean handled = false;
        int eventType = event.getType();
        switch (eventType)
        {
        case Event.KEY_EVENT:
            if (((KeyEvent)event).getKeyEventType() == KeyEvent.KEY_EVENT_TYPE_SHORTCUT)
                handled = onShortcutEvent((KeyEvent)event);
            else
                handled = onKeyEvent((KeyEvent)event);
            break;
        case Event.TOUCH_EVENT:
            handled = onTouchEvent((TouchEvent)event);
            break;
        case Event.DPAD_EVENT:
            handled = onDirectionalEvent((DirectionEvent)event);
            break;
        case Event.TRACKBALL_EVENT:
            handled = onTrackballEvent((TrackballEvent)event);
            break;
        }
        
        mDrawQueue.postDrawingEventIfNeeded(); 
        
        return handled;
    }
    
    /**
     * Forwards only the four shortcut characters; any other character returns false without
     * reaching the layers.
     */
    public boolean handleShortcutEvent(KeyEvent event)
    {
        int unicode = event.getKeyEvent().getUnicodeChar();
        switch (unicode)
        {
            case SHORTCUT_KEY_ZOOMIN:
            case SHORTCUT_KEY_ZOOMOUT:
            case SHORTCUT_KEY_PREVPIN:
            case SHORTCUT_KEY_NEXTPIN:
                return onShortcutEvent(event);
        }
        return false;
    }

    /**
     * The layer and rectangle are ignored: any layer's invalidate becomes a view update without
     * recalc.
     */
    @Override
    public void invalidate(Layer from, Rectangle rectangle)
    {
        internalUpdate(false);
    }

    @Override
    public boolean onShortcutEvent(KeyEvent keyEvent)
    {
        // The first layer that wants UI events and handles the key ends the loop.
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) {
                handled = layer.onShortcutEvent(keyEvent);
            }        
        }
        return handled;

    }
    
	@Override
    public boolean onKeyEvent(KeyEvent keyEvent)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) {
                handled = layer.onKeyEvent(keyEvent);
            }        
        }
        return handled;
    }
	
	/**
	 * The touch layer sees the event first. The loop then skips it so that it is not asked a
	 * second time.
	 */
	@Override
    public boolean onScaleEvent(ScaleEvent scaleEvent)
    {
        boolean handled = false;
        if (mTouchLayer != null && mTouchLayer.wantUIEvents())
        {
            handled = mTouchLayer.onScaleEvent(scaleEvent);
        }
        if (!handled) 
        {
	        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
	        for (int i = 0; i < vector.size() && !handled; i+=1)
	        {
	            Layer layer = vector.elementAt(i);
	            if (layer == mTouchLayer)
	            	continue;
	            if (layer.wantUIEvents()) {
	                handled = layer.onScaleEvent(scaleEvent);
	            }
	        }
        }
        return handled;
    }
	
	/**
	 * The touch layer gets first chance, and the others follow in reverse z-order. If the pin
	 * manager held the touch and another layer handles a move, that layer becomes the touch layer.
	 * On ACTION_UP the touch layer is cleared, and during a pinch the interactive layer's answer
	 * to the up event replaces the result.
	 */
	@Override
    public boolean onTouchEvent(TouchEvent touchEvent)
    {
        boolean handled = false;
        if (mTouchLayer != null && mTouchLayer.wantUIEvents())
        {
            handled = mTouchLayer.onTouchEvent(touchEvent);
        }
        if (!handled) 
        {
	        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
	        for (int i = 0; i < vector.size() && !handled; i+=1)
	        {
	            Layer layer = vector.elementAt(i);
	            
	            if (layer == mTouchLayer)
	            	continue;
	            
	            if (layer.wantUIEvents()) 
	            {
	                handled = layer.onTouchEvent(touchEvent);
	                if (handled)
		            {
		                if (touchEvent.getMotionEvent().getAction() == MotionEvent.ACTION_MOVE
		                        && mTouchLayer == mPinLayerManager)
		                {
		                    mTouchLayer = layer;
		                }
		            }
	            }
	        }
        }
        // ACTION_MASK removes the pointer index bits, so multi-touch up events match plain
        // ACTION_UP.
        int action = touchEvent.getMotionEvent().getAction() & MotionEvent.ACTION_MASK;
        
        if (action == MotionEvent.ACTION_UP) {
            mTouchLayer = null;
            InteractiveLayer iLayer = getInteractiveLayer();
            if (iLayer != null && isPinching())
            	handled = iLayer.onTouchEvent(touchEvent);
        }
        
        return handled;
    }
	
	@Override
    public boolean onDirectionalEvent(DirectionEvent directionEvent)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onDirectionalEvent(directionEvent);
            }            
        }
        return handled;
    }

	/**
     * Called when a fling event occurs. The current touch layer sees it first,
     * then the other layers until one handles it.
     *
     * @param e1 the first down motion event that started the fling.
     * @param e2 the move motion event that triggered the current onFling.
     * @param vX the velocity of this fling measured in pixels per second along the x axis.
     * @param vY the velocity of this fling measured in pixels per second along the y axis.
     */
   	@Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float vX, float vY)
    {
        boolean handled = false;
        
        if (mTouchLayer != null && mTouchLayer.wantUIEvents()) {
            handled = mTouchLayer.onFling(e1, e2, vX, vY);
        }
        
        if (!handled) 
        {
	        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
	        for (int i = 0; i < vector.size() && !handled; i+=1)
	        {
	            Layer layer = vector.elementAt(i);
	            if (layer.wantUIEvents()) 
	            {
	                handled = layer.onFling(e1, e2, vX, vY);
	            }            
	        }
         }     

        // The touch layer is released after every fling, whether it was handled or not.
        mTouchLayer = null;
        return handled;
    }
	
   	@Override
    public boolean onPinch(MotionEvent e)
    {
        // Pinch events go to all layers in order, with no priority for the touch layer.
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onPinch(e);
            }            
        }
        return handled;
    }
   	
	/**
	 * Called on a down event. The layer that handles it becomes the current touch layer.
	 *
	 * @param ev - The down motion event.
	 */
   	@Override
    public boolean onDown(MotionEvent ev)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i += 1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents())
            {
                handled = layer.onDown(ev);
                if (handled) {
                	StringBuilder sb = new StringBuilder();
                	sb.append("Setting current mTouchLayer to ").append(layer.getName());
                	// The first layer to handle the down event owns the gesture that follows; the
                	// loop ends there.
                	mTouchLayer = layer;
                }
            }            
        }
        return handled;
    }
    
	/**
	 * Called when a long press has occurred. The layer that handles it becomes
	 * the current touch layer.
	 *
	 * @param ev - The motion event that occurred.
	 */
   	@Override
    public boolean onLongPress(MotionEvent ev)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onLongPress(ev);
                if (handled) {
                	// A long press moves ownership of the gesture to the layer that handles it.
                	mTouchLayer = layer;
                }
            }            
        }
        return handled;
    }  
   	
	/**
	 * Called on a scroll event (ie. a drag event). This will be called
	 * repeatedly while dragging. The current touch layer sees it first.
	 *
	 * @param e1 - This is the down motion event that started the scroll.
	 * @param e2 - This is the motion event that indicates the distance of the scroll.
	 * @param dX - The distance along the X axis that has been scrolled since the last call to onScroll. This is the delta X.
	 * @param dY - The distance along the Y axis that has been scrolled since the last call to onScroll. This is the delta Y.
	 */
   	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY)
    {
        // Dragging goes to the gesture owner first, then to the other layers if it declines.
        boolean handled = false;
        if (mTouchLayer != null && mTouchLayer.wantUIEvents()) 
        {
            handled = mTouchLayer.onScroll(e1, e2, dX, dY);
        }
        
        if (!handled)
        {
            Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
            for (int i = 0; i < vector.size() && !handled; i+=1)
            {
                Layer layer = vector.elementAt(i);
                if (layer.wantUIEvents()) 
                {
                    handled = layer.onScroll(e1, e2, dX, dY);
                }            
            }
        }

        return handled;

    }
    
	public boolean onShowPress(MotionEvent ev)
    {
        // Same priority order as onScroll: the touch layer first, then the others in reverse
        // z-order.
        boolean handled = false;
        if (mTouchLayer != null && mTouchLayer.wantUIEvents()) {
            handled = mTouchLayer.onShowPress(ev);
        }
        if (!handled) 
        {        
	        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
	        for (int i = 0; i < vector.size() && !handled; i+=1)
	        {
	            Layer layer = vector.elementAt(i);
	            if (layer.wantUIEvents()) 
	            {
	                handled = layer.onShowPress(ev);
	            }            
	        }
        }
        return handled;
    }
    
   	@Override
    public boolean onSingleTapConfirmed(MotionEvent ev)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onSingleTapConfirmed(ev);
            }            
        }
        // A confirmed single tap ends the gesture, so the touch layer is released.
        mTouchLayer = null;
        return handled;
    }
    
   	@Override
    public boolean onSingleTapUp(MotionEvent ev)
    {
        // Unlike onSingleTapConfirmed, this leaves the touch layer in place.
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onSingleTapUp(ev);
            }            
        }
        return handled;
    }
    
   	@Override
    public boolean onDoubleTap(MotionEvent ev)
    {
        boolean handled = false;
        Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
        for (int i = 0; i < vector.size() && !handled; i+=1)
        {
            Layer layer = vector.elementAt(i);
            if (layer.wantUIEvents()) 
            {
                handled = layer.onDoubleTap(ev);
            }            
        }
        return handled;
    }
    
    /**
     * The named layer must exist; a missing name makes getLayer return null and the call fail.
     */
    private boolean getLayerVisibility(String layerName)
    {
        Layer layer = mLayerCollection.getLayer(layerName);
        return layer.isVisible();
    }
    
    private void setLayerVisibility(String layerName, boolean layerVisibility)
    {
        Layer layer = mLayerCollection.getLayer(layerName);
        setLayerVisibility(layer, layerVisibility);
    }
    
    /**
     * A null layer is ignored. A base layer re-runs the active base choice, and listeners are
     * told. For any tile layer all tile layers refetch, so a newly active base layer gets tiles; a
     * non-tile layer fetches only when it is being shown.
     */
    public void setLayerVisibility(Layer layer, boolean layerVisibility)
    {
        if (layer == null)
            return;
        
        layer.setVisible(layerVisibility);
        
        if (layer.isBaseLayer())
            chooseActiveBaseLayer();

		onStatusChange(layer);
		
        if (layer instanceof TileLayer) {
        	fetchData(true, true);
        } else if (layerVisibility) {
        	layer.fetchData(true);
        }
    }
  
    /**
     * Listeners are called in the order they were added.
     */
    public void onStatusChange(Layer layer) {
    	if(mLayerStatusListener != null)
    		for(int i = 0; i < mLayerStatusListener.size(); i ++)
    		{
    			LayerStatusListener listener = mLayerStatusListener.elementAt(i);
    			listener.onStatusChange(layer);
    		}
    }
    
    public Layer getLayer(String layerName)
    {
        return mLayerCollection.getLayer(layerName);
    }
    
    private TileLayer getBaseMapLayer()
    {
        TileLayer tileLayer = (TileLayer)mLayerCollection.getLayer(MAP_LAYER_NAME);
        return tileLayer;
    }
    
	/**
	 * Map view (PNG) is the default; satellite and hybrid use JPG with their own tile types, and
	 * any other value gives the map view. With clearCache, cached tiles are dropped so that old
	 * and new views do not mix. Showing the layer then refetches.
	 */
	public void changeViewType(TileLayer tileLayer, int viewType, boolean clearCache)
	{
	    String tileFormat = TileMapConstant.TILE_FORMAT_PNG;
	    String tileType = TileMapConstant.TILE_TYPE_MAP;
		if(viewType == TileMapConstant.VIEW_SATELLITE)
	    {
	    	tileFormat = TileMapConstant.TILE_FORMAT_JPG;
	    	tileType = TileMapConstant.TILE_TYPE_SATELLITE;
	    }
	    else if(viewType == TileMapConstant.VIEW_HYBRID)
	    {
	    	tileFormat = TileMapConstant.TILE_FORMAT_JPG;
	    	tileType = TileMapConstant.TILE_TYPE_SATELLITE_HYBRID;
	    }
		
	    tileLayer.setTileFormat(tileFormat);
	    tileLayer.setTileType(tileType);
	    
	    // clear the cached tiles so the old view's tiles are not mixed with the new ones
	    if(clearCache)
	    	getMapTileHandler().clear(false);
	    
		setLayerVisibility(tileLayer, true);
	}
    
	/**
	 * The cache is kept, and a full recalc follows the type change.
	 */
	public void enableSatelliteLayer()
	{
		changeViewType(getBaseMapLayer(), TileMapConstant.VIEW_SATELLITE, false);
        internalUpdate(true);
	}
	
	public void enableMapLayer()
	{
	    changeViewType(getBaseMapLayer(), TileMapConstant.VIEW_MAP, false);        
        internalUpdate(true);
	}
	
    public InteractiveLayer getInteractiveLayer()
    {
        InteractiveLayer interactiveLayer = (InteractiveLayer)mLayerCollection.getLayer(INTERACTIVE_LAYER_NAME);
        return interactiveLayer;
    }
	  
    private RouteLayer getRouteLayer()
    {
        RouteLayer routeLayer = (RouteLayer)mLayerCollection.getLayer(ROUTE_LAYER_NAME);
        return routeLayer;
    }
    
	public void enableHybridLayer()
	{
	    changeViewType(getBaseMapLayer(), TileMapConstant.VIEW_HYBRID, false);
	    internalUpdate(true);
	}
  
    public boolean isTrafficLayerVisible() {
        return getLayerVisibility(TRAFFIC_LAYER_NAME);
    }

    /**
     * The listener and the map buttons are updated after the visibility change.
     */
    public void setTrafficLayerVisibility(boolean visibility, boolean byUser) 
    {
        setLayerVisibility(TRAFFIC_LAYER_NAME, visibility);
        getMapEventListener().onTrafficVisibleChange(visibility, byUser);
        updateMapButtons();
    }
    
    /**
     * If the screen is outside the off-screen bounds, a full recalc rebuilds the tiles. Otherwise
     * sync redraws in place without invalidating tiles.
     */
    public void setTrafficIncidentsLayerVisibility(boolean visibility, boolean byUser)
    {
        mPinLayerManager.setTrafficIncidentsLayerVisibility(visibility);
        getMapEventListener().onTrafficIncidentsVisibleChange(visibility, byUser);
        if (mOffScreenController.isCurrentScreenOutsideOffScreenBounds())
            internalUpdate(true, false, false);
        else
            sync(false, false);    
    }
    
    public boolean isTrafficIncidentsLayerVisible()
    {
        return mPinLayerManager.isTrafficIncidentsLayerVisible();
    }
    
    /**
     * The route is set up even when hiding it, and the listener is told with byUser false. With
     * adjust and a first route that has a bounding box, the map zooms to fit it without animation.
     * A recalc without background clearing follows either way.
     */
    public void setRouteLayerVisibility(ManeuverList route1, ManeuverList route2, 
            String routeColor1, String routeColor2, boolean onOff, boolean adjust, boolean byUserAction)
    {
        RouteLayer rLayer = getRouteLayer();
        if (rLayer != null)
        {
            rLayer.setup(route1, route2, routeColor1, routeColor2);
        	setLayerVisibility(ROUTE_LAYER_NAME, onOff);
        	getMapEventListener().onRouteVisibleChange(onOff, false);
        	
        	if (route1 != null && adjust) {
        		BoundingBox box = route1.routeBoundingBox();
        		if (box != null)
        			zoomToBoundingBox(box.getPoint1(), box.getPoint2(), false, byUserAction);
        	}
        }
        internalUpdate(true, false, false);
    }
    
    public boolean isRouteLayerVisible() 
    {
        return getLayerVisibility(ROUTE_LAYER_NAME);
    }
    
    public com.alvatec.common.data.Coordinates mapGetLocation() 
    {
        return mPinLayerManager.mapGetLocation();
    }
	
    public void setPinLayerVisibility(boolean visibility)
    {
        mPinLayerManager.setPinLayerVisibility(visibility);
    }
    
    public boolean mapShowLocation(boolean onOff) 
    {
        return mPinLayerManager.mapShowLocation(onOff);
    }

    /**
     * Updates the shown location; moving or zooming the map is left to the pin layer manager.
     */
    public boolean mapUpdateLocation(Coordinates coord, int radius, boolean moveMap, boolean zoomMap, boolean animate, boolean byUserAction) {
        return mPinLayerManager.mapUpdateLocation(coord, radius, moveMap, zoomMap, animate, byUserAction);
    }

    public boolean mapUpdateLocation(Location location, boolean showHeading, boolean moveMap, boolean zoomMap, boolean animate, boolean byUserAction) {
        return mPinLayerManager.mapUpdateLocation(location, showHeading, moveMap, zoomMap, animate, byUserAction);
    }
    
    public void setLocationUncertaintyRadius(int radius)
    {
        mPinLayerManager.setLocationUncertaintyRadius(radius);
    }
    
    public void cancelPinDrag()
    {
    	mPinLayerManager.cancelPinDrag();
    }
    
    public void setPinDuringDrag(Pin pin)
    {
    	mPinLayerManager.setPinDuringDrag(pin);
    }
    
    public int dropPin(int x, int y)
    {
    	return mPinLayerManager.dropPin(x, y);
    }
    
    public void unselectAllPins()
    {
    	mPinLayerManager.unselectAllPins();
    }
    
	public boolean setPin(int pinID, Pin pin, boolean selected, boolean byUserAction)
	{
		return mPinLayerManager.setPin(pinID, pin, selected, byUserAction);
	}
	
	public Pin getPin(int pinID)
	{
		return mPinLayerManager.getPin(pinID);
	}

	public boolean selectPin(int pinID, boolean byUserAction)
	{
		return mPinLayerManager.selectPin(pinID, byUserAction);
	}
	
	public boolean selectPin(Pin pin, boolean byUserAction)
	{
		return mPinLayerManager.selectPin(pin, byUserAction);
	}
	
	public Pin getSelectedPin()
	{
		return mPinLayerManager.getSelectedPin();
	}

	public int getSelectedPinID()
	{
		return mPinLayerManager.getSelectedPinID();
	}

	public void removePin(int pinID)
	{
		mPinLayerManager.removePin(pinID);
	}

	public void removeAllPins(POILayer poiLayer)
	{
		mPinLayerManager.removeAllPins(poiLayer);
	}
	
    public boolean zoomToPin(int pinID, int zoom, boolean byUserAction)
    {
        return mPinLayerManager.zoomToPin(pinID, zoom, byUserAction);
    }
    
    public boolean zoomToAllPinsIntoRect(POILayer poiLayer, Rectangle rect, boolean byUserAction)
    {
        return mPinLayerManager.zoomToAllPinsIntoRect(poiLayer, rect, byUserAction);
    }

    public int getPrevPin(POILayer poiLayer, int pinID)
	{
		return mPinLayerManager.getPrevPin(poiLayer, pinID);
	}

	public int getNextPin(POILayer poiLayer, int pinID)
	{
		return mPinLayerManager.getNextPin(poiLayer, pinID);
	}

	public int getPinCount(POILayer poiLayer)
	{
		return mPinLayerManager.getPinCount(poiLayer);
	}
	
	@Override
	public Resource getResource() {
		return mResource;
	}
	
	public PinLayerManager getPinLayerManager()
	{
	    return mPinLayerManager;
	}
	
	public boolean setPinImage(int pinID, PinImage pinImage)
	{
	    return mPinLayerManager.setPinImage(pinID, pinImage);
	}
	
	public boolean setStandardPinImage(int pinType, PinImage pinImage)
	{
	    return mPinLayerManager.setStandardPinImage(pinType, pinImage);
	}
	
	/**
	 * -1 means no pin was added. When zoom is false and the pin was added, the view is updated
	 * here to show it.
	 */
	public int addPin(POILayer poiLayer, Pin pin, boolean selected, boolean zoom, boolean byUserAction)
	{
		int pinID = mPinLayerManager.addPin(poiLayer, pin, selected, zoom, byUserAction);
		if (!zoom && pinID != -1)
	        internalUpdate(false);
		return pinID;
	}
	  
    /**
     * Starts a fling animation with the given velocities.
     */
    public void fling(float velocityX, float velocityY)
    {
        mAnimationController.flingAnimate(true, velocityX, velocityY);
    }
	       
    /**
     * Caps the zoom at MAP_ZOOM_MAX.
     */
    public boolean zoomToBoundingBox(Coordinates point1, Coordinates point2, 
    		Rectangle rect, boolean animate, boolean byUserAction)
	{
	    return zoomToBoundingBox(point1, point2, rect, animate, TileMapConstant.MAP_ZOOM_MAX, byUserAction);
	}

	/**
	 * A null rect falls back to fitting the whole view. The zoom is capped at maxZoom, and the
	 * background is cleared for a non-animated zoom change.
	 */
	public boolean zoomToBoundingBox(Coordinates point1, Coordinates point2, 
    		Rectangle rect, boolean animate, int maxZoom, boolean byUserAction)
    {
        if (rect == null)
            return zoomToBoundingBox(point1, point2, animate, maxZoom, byUserAction);
        
        MapTransform mapTransform = getMapTransform();
        
        double[] cLat = new double[1];
        double[] cLon = new double[1];
        int[] cScale=new int[1];

        // Margins between the view and the target rectangle.
        int widthMargin  = mView.getWidth()  - rect.getWidth();
        int heightMargin = mView.getHeight() - rect.getHeight();
        
        // Passing the view size minus the rect size as margins makes the box fit an area the size
        // of the rect.
        mapTransform.calcBoundingMap(widthMargin, heightMargin, 
        		point1.getLatitude(), point1.getLongitude(), 
                point2.getLatitude(), point2.getLongitude(),
                0, cLat, cLon, cScale);
        
        cScale[0] = Math.min(cScale[0], maxZoom);
        
        if (!animate && cScale[0] != getZoomLevel())
        	clearBackground();
        
        setCenterAndZoom(cLat[0], cLon[0], cScale[0], animate, byUserAction);
        
        // Mirrors the rect's center across the view; for example, a view 480 wide with a rect at
        // left 0 and width 240 gives 480 - 120 = 360. The lat/lon at that pixel becomes the new
        // center.
        int newX = mView.getWidth() - (rect.getLeft() + rect.getWidth()/2);
        int newY = mView.getHeight() - (rect.getTop() + rect.getHeight()/2);
        double latLon[] = new double[2];
        mapTransform.screenPixelToLatLon(newX, newY, latLon);
        setCenter(latLon[0], latLon[1], animate, byUserAction);
                
        return true;
    }
    
	public boolean zoomToBoundingBox(Coordinates point1, Coordinates point2, 
			boolean animate, boolean byUserAction)
	{
	    return zoomToBoundingBox(point1, point2, animate, TileMapConstant.MAP_ZOOM_MAX, byUserAction);
	}
	
    /**
     * Zero margins fit the box to the whole view; the zoom is capped at maxZoom.
     */
    public boolean zoomToBoundingBox(Coordinates point1, Coordinates point2, 
            boolean animate, int maxZoom, boolean byUserAction)
    {
        MapTransform mapTransform = getMapTransform();
        
        double[] cLat = new double[1];
        double[] cLon = new double[1];
        int[] cScale=new int[1];

        mapTransform.calcBoundingMap(0,0, 
                point1.getLatitude(), point1.getLongitude(), 
                point2.getLatitude(), point2.getLongitude(),
                0, cLat, cLon, cScale);
        
        cScale[0] = Math.min(cScale[0], maxZoom);
        if (!animate && cScale[0] != getZoomLevel())
            clearBackground();
                
        setCenterAndZoom(cLat[0], cLon[0], cScale[0], animate, byUserAction);
                
        return true;
    }
	
    /**
     * Only map-type sources are handled. A source equal to the cached one is ignored; otherwise it
     * is saved and applied.
     */
    public void setMapTileSourceInformation(MapTileSourceInformation mtsi)
	{
		DebugFormatter.log(TAG, mtsi);
        
		if (mtsi.getType().equalsIgnoreCase(TileMapConstant.TILE_TYPE_MAP))
		{
		    boolean toUpdate = true;
		    
		    MapTileSourceInformation cache = readMapTileSourceInformation();
	    	if (cache != null)
	    		if (MapTileConfig.getInstance().equalMapTileSourceInformation(mtsi, cache))
    				toUpdate = false;
			        	
			if (toUpdate)
				updateMapTileSourceInformation(mtsi, true);
		}
	}
    
    /**
     * Without force256, MapTileConfig's zoom range and the source's tile size are used. With
     * force256 the range is shifted by the unit offset and the large tile size is kept. The first
     * time a source is applied, the current zoom is set again through the base class. A full
     * update follows.
     */
    private void updateMapTileSourceInformation(MapTileSourceInformation mtsi,
            boolean save)
    {
        if (save)
        {
            saveMapTileSourceInformation(mtsi);
        }

        int newMinZoomLevel, newMaxZoomLevel, newTileSize;
        if (!mForce256)
        {
            newMinZoomLevel = MapTileConfig.getInstance().getMinZoomLevel();
            newMaxZoomLevel = MapTileConfig.getInstance().getMaxZoomLevel();
            setMinZoomLevel(newMinZoomLevel);
            setMaxZoomLevel(newMaxZoomLevel);
            newTileSize = mtsi.getTileSize();
            setTileSize(newTileSize);
        }
        else
        {
            newMinZoomLevel = MapTileConfig.getInstance().getMinZoomLevel() + getForce256Offset();
            newMaxZoomLevel = MapTileConfig.getInstance().getMaxZoomLevel() + getForce256Offset();
            setMinZoomLevel(newMinZoomLevel);
            setMaxZoomLevel(newMaxZoomLevel);
            setTileSize(TileMapConstant.TILE_SIZE_LARGE);
        }

        if (!mHasMapTileSource)
        {
            super.setZoomLevel(getZoomLevel(), false, false);
        }
        mHasMapTileSource = true;
        
        internalUpdate(true);
    }
    
    /**
     * Applies the cached source without saving it again; nothing happens if there is no cache.
     */
    private void readAndUpdateMapTileSourceInformation()
    {
        MapTileSourceInformation mtsi = readMapTileSourceInformation();
        if (mtsi != null)
            updateMapTileSourceInformation(mtsi, false);
    }
    
    private MapTileSourceInformation readMapTileSourceInformation()
    {
        return MapTileConfig.getInstance().getMapTileSourceInformation();
     }
    
    private void saveMapTileSourceInformation(MapTileSourceInformation mtsi)
    {
        MapTileConfig.getInstance().updateMapTileSourceInformation(mtsi);
    }

    /**
     * Clears the transform and resets the animation controller. A center stored during the
     * animation is then applied, and the listener is told with animating true. The listener is
     * told again, and a delayed sync posted, by setClientAnimationDone.
     */
    public void updateZoom(boolean bCanceledByUser)
    {
    	mMapTransform.clearTransform();
    	mAnimationController.reset(false);

    	if (PendingCenterCoord != null) 
    	{
    		double latitude = PendingCenterCoord.getLatitude();
    		double longitude = PendingCenterCoord.getLongitude();
			super.setCenter(latitude, longitude, false, false);        

			mMapTransform.setCenter(latitude, longitude);
			
		    internalUpdate(false);
			getMapEventListener().onMapCenterAndZoomChange(latitude, longitude, getZoomLevel(),
					true, false);
            PendingCenterCoord = null;
    	}
    	
    	setClientAnimationDone(bCanceledByUser);
    }
    
	/**
	 * True only when both coordinates match the screen center exactly.
	 */
	private boolean isZoomAtCenterPoint(int x, int y) {
		boolean ret = (x == getScreenCenterX()) && (y == getScreenCenterY());
		return ret;
	}
    
    public AnimationController getAnimationController()
    {
        return mAnimationController;
    }
    
    /**
     * The size follows from the current zoom level and tile size.
     */
    public int getWorldMapSizeInPixels()
    {
        return mMapTransform.getWorldMapSizeInPixels(getZoomLevel(), getTileSize());
    }
    
	/**
	 * The lat/lon under the pinch midpoint is found at the old zoom, and the zoom changes by the
	 * rounded level offset. That point becomes the center, and after a recalc the point the same
	 * pixel offset from the center becomes the center instead. This keeps the pinched place under
	 * the midpoint pixel. The off-screen bitmap is then scaled by the power of two for the offset,
	 * and a full sync follows.
	 */
	@Override
	public void finishPinchHandling() {
		if (mPinchState == null || mMapTransform == null)
			return;
		
		int[] midPoint = new int[2];
		
		mPinchState.getMidPoint(midPoint);

		// Calculate the new center point (in lat/lon) at the midPoint.
		double[] newCenterLatLon = new double[2];
		mMapTransform.screenPixelToLatLon(midPoint[0], midPoint[1], newCenterLatLon);

		// Offset from the pinch midpoint to the screen center.
		int[] centerOffset = new int[2];
		centerOffset[0] = getScreenCenterX() - midPoint[0];
		centerOffset[1] = getScreenCenterY() - midPoint[1];
		
		// Calculate the zoom level offset and set the new zoom level.
		float pinchScale = mPinchState.getScale();
		// For example, a pinch scale of 3 gives offset 2 and a final scale of 4; a scale of 0.6
		// gives offset -1 and a final scale of 0.5.
		int zoomLevelOffset = ScaleConverter.calculateZoomOffset(pinchScale);
		super.setZoomLevel(getZoomLevel() + zoomLevelOffset, false, true);             
		if (zoomLevelOffset != 0) {
			mPinLayerManager.zoomLevelChanged();
		}
		
		// Set the center to the point under the pinch midpoint, but do not kick off
		// a pan animation.
		super.setCenter(newCenterLatLon[0], newCenterLatLon[1], false, false);

		// Recalc the map.
		mMapTransform.recalc(this);
		
		// Set the new center taking into account the offset between the old center
		// and the pinch midpoint.
		int[] newMidPoint = new int[2];
		newMidPoint[0] = getScreenCenterX() + centerOffset[0];
		newMidPoint[1] = getScreenCenterY() + centerOffset[1];
		mMapTransform.screenPixelToLatLon(newMidPoint[0], newMidPoint[1], newCenterLatLon);
		// This goes through the control's own setCenter, so the listener is told, and the request
		// is stored as pending if an animation is running.
		setCenter(newCenterLatLon[0], newCenterLatLon[1], false, true);
		
		// Recalc the map again using the new lat/lon center.
		mMapTransform.recalc(this);
		
		// Calculate the floating point scale that is needed to continue the zoom
		// animation from the pinch position to the matching zoom level bitmap.
		float finalScale = ScaleConverter.calculateScale(zoomLevelOffset);			
		mOffScreenController.finalScaleScreen(finalScale, midPoint);
		
		// Update the map buttons.
		updateMapButtons();

		// Sync a background bitmap.
		sync(false, true);
	}
	
	/**
	 * Base-2 logarithm; for example, lg2(8) is 3.
	 */
	private static double lg2(double x) {
		return Math.log(x) / Math.log(2);
	}
	
    // --------------------------------------------
    // ScaleConverter
    // --------------------------------------------
	public abstract static class ScaleConverter {

		/**
		 * Rounds the base-2 log away from zero, so any zoom in or out moves at least one level and
		 * scale 1 gives 0. A scale of 0 gives negative infinity, which the int cast turns into
		 * Integer.MIN_VALUE, and a negative scale gives NaN, which casts to 0.
		 */
		public static int calculateZoomOffset(float scale) {
			double offset = lg2(scale);
			
			if (offset >= 0) {
				offset = Math.ceil(offset);
			} else {
				offset = Math.floor(offset);
			}
			return (int) offset;
		}
		
		/**
		 * Inverse of calculateZoomOffset for whole offsets; for example, -1 gives 0.5 and 2 gives
		 * 4.
		 */
		public static float calculateScale(int zoomOffset) {
			return (float) Math.pow(2f, zoomOffset);
		}
	}
    
    
	// --------------------------------------------
    // MissingTileThread
    // --------------------------------------------

	class MissingTileThread 
    {
        /**
         * The send and receive gaps are in milliseconds, and MAX_RETRY caps the syncs between tile
         * arrivals.
         */
        private static final int MAX_SEND_ELAPSE = 10000;
        private static final int MAX_RECEIVE_ELAPSE = 3000;
	    private static final int MAX_RETRY = 3;
        /**
         * Starts at 0, so the 10 s send gap is met until the first fetch records a time.
         */
        private long mtSendTimestamp;
        private long mtReceiveTimestamp = 0;
	    private int mtRetry = 0;
        private Timer mtTimer;
	    
	    /**
	     * The timer task runs on the Timer's own thread and only decides whether to post;
	     * syncIfNeeded then runs on the view thread through post.
	     */
	    MissingTileThread()
	    {
			// create a Timer for indefinite scheduling
			mtTimer = new Timer(); 

			// Create a method for it to call
			TimerTask doAsyncTask = new TimerTask() { public void run() {
				if(needPosting())
				{
					TileMapControl.this.post(new Runnable(){ 
						public void run() {
							syncIfNeeded();
						}    
					});
				}
			}};
		
			// first run after MAX_SEND_ELAPSE, then every second
			mtTimer.schedule(doAsyncTask, MAX_SEND_ELAPSE, 1000);
	    }
	    
	    /**
	     * Cancels the timer and drops its tasks; a second call does nothing.
	     */
	    void destroy()
	    {
	        if (mtTimer != null)
	        {
	            mtTimer.cancel();
	            mtTimer.purge();
	            mtTimer = null;
	        }
	    }
	    
	    /**
	     * A retry needs a live control, fewer than 3 retries, 3 s since the last tile or retry, 10
	     * s since the last fetch, and an empty off-screen tile. The sync's fetch resets the send
	     * time, so a retry waits about 10 s after the last one. A tile arrival resets the count,
	     * so three retries without a tile stop further retries.
	     */
	    private void syncIfNeeded()
	    {
	    	final long currentTime = System.currentTimeMillis();
	        if (mOuter != null && 
	        	mtRetry < MAX_RETRY &&
	        	currentTime - mtReceiveTimestamp > MAX_RECEIVE_ELAPSE &&
	        	currentTime - mtSendTimestamp > MAX_SEND_ELAPSE &&
	        	mOffScreenController.hasEmptyTile())
	        {
	        	mtRetry ++;
	        	mtReceiveTimestamp = System.currentTimeMillis();
	            mOuter.sync(false, false);
	        }
	    }
	    
	    /**
	     * Called from onMapTileReceived; resets the retry count as well as the time.
	     */
	    void gotNewTile()
	    {
	    	mtReceiveTimestamp = System.currentTimeMillis();
	    	mtRetry = 0;
	    }

	    /**
	     * Called at the end of each fetchData that is not blocked by an animation.
	     */
	    void requestNewTile()
	    {
	    	mtSendTimestamp = System.currentTimeMillis();
	    }
	    
	    /**
	     * Passes when any one condition holds, so with retries left it passes on every tick;
	     * syncIfNeeded makes the full check.
	     */
	    private boolean needPosting() 
	    {
	    	boolean ret = (mtRetry < MAX_RETRY); 
	    	ret = ret || (System.currentTimeMillis() - mtReceiveTimestamp > MAX_RECEIVE_ELAPSE);
	    	ret = ret || (System.currentTimeMillis() - mtSendTimestamp > MAX_SEND_ELAPSE);
	    	return ret;
	    }
    }
	
    public void cancelAnimation()
    {
        // Ends the current animation at once instead of cancelling it part-way.
        mAnimationController.completeAnimationNow();
    }

	/**
	 * Created once and shared by later callers; the purgeable and input-shareable flags let
	 * decoded pixel data be reclaimed and rebuilt from the input.
	 */
	@Override
	protected BitmapFactory.Options getBitmapFactoryOptions() {
		
		if (mBitmapFactoryOptions == null) {
			mBitmapFactoryOptions = new BitmapFactory.Options();
			
			mBitmapFactoryOptions.inPurgeable = true;
			mBitmapFactoryOptions.inInputShareable = true;    			
			mBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		
		return mBitmapFactoryOptions;
	}

	/**
	 * High-density screens or higher get ARGB_8888 and others RGB_565; the choice is cached after
	 * the first call.
	 */
	protected Bitmap.Config getBitmapConfig()
	{
	    if (mBitmapConfig == null)
	    {
	        mBitmapConfig = (getDensityDpi() >= DisplayMetrics.DENSITY_HIGH) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
	    }
	    
	    return mBitmapConfig;
	}
	
	private int getDensityDpi() {
		
		// The display metrics come from the application context behind the map's context.
		Context context = ((com.alvatec.common.internal.NBIContextImpl)getContext().getInternalObject()).getAppContext();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

	    return metrics.densityDpi;
	}
	  
	/**
	 * Static, so it keeps no hidden reference to the control; its explicit references are cleared
	 * by tearDown.
	 */
	static class MapPhoneStateListener extends PhoneStateListener
	{
	    TileMapControl tmc;
	    View v;
	    MapPhoneStateListener(TileMapControl tileMapControl, View view)
	    {
	        tmc = tileMapControl;
	        v = view;
	    }
	    /**
	     * Synchronized with tearDown so the references cannot be cleared partway through. Only the
	     * idle state acts: it posts a non-invalidating sync to the view.
	     */
	    public synchronized void onCallStateChanged(int state,
	            String incomingNumber) 
	    {
	        if (tmc == null)
	            return;
	        switch (state)
	        {
	        default:
	            DebugFormatter.log(TAG, "Unknown phone state=" + state);
	            break;
	        case TelephonyManager.CALL_STATE_IDLE:
	            // Sync the map once the phone is idle.
	            DebugFormatter.log(TAG, "Idle");
	            v.post(new Runnable() 
	            {
	                public void run()
	                {
	                    // Checked again inside the runnable because tearDown can run between the
	                    // post and the run.
	                    if (tmc != null)
	                        tmc.sync(false, false);
	                }
	            });
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	            DebugFormatter.log(TAG, "Ringing");
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	            DebugFormatter.log(TAG, "Offhook");
	            break;
	        }
	    }
	
	    synchronized void tearDown()
	    {
	        tmc = null;
	        v = null;
	    }
	
	}
	private MapPhoneStateListener createPhoneStateListener()
	{
	    return new MapPhoneStateListener(this, mView);
	}
	
	/**
	 * Registers for call-state changes through the application context; any failure is printed and
	 * the map runs without the listener.
	 */
	private void setupPhoneStateListener()
	{
	    try
	    {
		    NBIContextImpl impl = (NBIContextImpl)getContext().getInternalObject();
		    
	        Context context = impl.getAppContext();
	        mPhoneStateListener = createPhoneStateListener();        
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
        
	}

    /**
     * References are cleared before unregistering, so a callback already in progress does nothing.
     */
    private void teardownPhoneStateListener()
	{
        if (mPhoneStateListener == null)
            return;
        
    	 try
 	    {
 		    NBIContextImpl impl = (NBIContextImpl)getContext().getInternalObject();
 		    
 	        Context context = impl.getAppContext();
 	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
 	        mPhoneStateListener.tearDown();
 	        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
 	    }
 	    catch (Exception e)
 	    {
 	        e.printStackTrace();
 	    }
	}

    class DrawQueue
    {
        /**
         * A draw event still pending after this many milliseconds, with tiles waiting, lets
         * needDrawingEvent ask for another post.
         */
        private static final long PENDING_DRAWING_EVENT_TIMEOUT = 2000;
        /**
         * Set when a draw runnable is posted and cleared when processDrawEvent starts; it keeps
         * repeated appends from posting extra runnables.
         */
        boolean mDrawEventPending = false;
        long mTimestamp;
        LinkedList<MapTileInformation> mQueue;

        DrawQueue() {
            mQueue = new LinkedList<MapTileInformation>();
        }

        /**
         * Synchronized because tiles can arrive off the view thread; a draw is posted right away
         * when one is needed.
         */
        synchronized void append(MapTileInformation mti)
        {
        	try {
				mQueue.addLast(mti);
				postDrawingEventIfNeeded();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        /**
         * True when tiles are waiting and nothing is pending, or when a pending post is older than
         * 2 s. For example, a post made 2.5 s ago with tiles still queued asks for another.
         */
        boolean needDrawingEvent()
        {
            boolean needDrawing = false;
            
            needDrawing |= (!mDrawEventPending && mQueue.size() != 0);
            needDrawing |= (mDrawEventPending &&
                            mQueue.size() != 0 &&
                            System.currentTimeMillis() - mTimestamp > PENDING_DRAWING_EVENT_TIMEOUT);
            
            return needDrawing;
        }
        
        /**
         * The posted runnable draws unless an animation is running, in which case it reposts
         * itself every 100 ms until the animation ends. The pending flag stays set meanwhile.
         */
        void postDrawingEventIfNeeded()
        {
            if (needDrawingEvent())
            {
                mView.post(new Runnable() 
                {
                    public void run()
                    {
                        if (mOuter != null)
                        {
                            if (!mAnimationController.isAnimating())
                            {
                                processDrawEvent();
                            }
                            else
                            {
                                mView.postDelayed(this, 100);
                            }
                        }
                    }
                });
                mDrawEventPending = true;
                mTimestamp = System.currentTimeMillis();
            }
        }
        
        /**
         * Only base map, satellite and hybrid tiles are checked against the base map layer's
         * current type. After switching to satellite, queued map tiles are rejected, while other
         * tile types always pass.
         */
        boolean isValidTileType(String tileType)
        {
            boolean rc = true;
            if (tileType.equals(TileMapConstant.TILE_TYPE_MAP) || tileType.equals(TileMapConstant.TILE_TYPE_SATELLITE) || tileType.equals(TileMapConstant.TILE_TYPE_SATELLITE_HYBRID))
            {
                TileLayer tileLayer = getBaseMapLayer();
                if (!tileType.equals(tileLayer.getTileType()))
                {
                    rc = false;
                }
            }    
            return rc;
        }
        
        /**
         * A tile is kept only if its key is still listed in the main off-screen list, or in the
         * POI list, with a non-null entry and a valid type. Tiles with no map tile, or ones the
         * view has scrolled past, are dropped.
         */
        boolean isValidMapTileInformation(MapTileInformation mti)
        {
            boolean valid = false;
            MapTile sdkmaptile = mti.getMapTile();
            if (sdkmaptile != null)
            {
                // check to see if the tile is still on our offscreen list
                List<TileEntry> tileList = getOffScreenTileEntries().getTileEntryAt(
                        TileEntry.buildKey(sdkmaptile.getX(), sdkmaptile.getY(), sdkmaptile.getZ(), sdkmaptile.getSize()));
                if (tileList == null)
                    tileList = getPOIOffScreenTileEntries().getTileEntryAt(
                            TileEntry.buildKey(sdkmaptile.getX(), sdkmaptile.getY(), sdkmaptile.getZ(), sdkmaptile.getSize()));
                    
                if (tileList != null)
                {
                    Iterator<TileEntry> iter = tileList.iterator();
                    while (iter.hasNext())
                    {
                        TileEntry te = iter.next();
                        if (te != null)
                        {
                            // A valid TileEntry will cause the tile to be drawn
                            // checking now to see if the type is matching (e.g., base_map, satellite, hybrid)
                            if (isValidTileType(sdkmaptile.getType())) {
                                valid = true;
                            }
                        }
                    }
                }
            } 
            return valid;
        }
        
        /**
         * Removes and discards invalid tiles until a valid one turns up. When the queue runs
         * empty, LinkedList.remove throws, and null is returned.
         */
        MapTileInformation getAValidMapTileInformation()
        {
            MapTileInformation mti = null;
            try
            {
                do
                {
                    mti = mQueue.remove();
                }
                while (!isValidMapTileInformation(mti));
            }
            catch (NoSuchElementException e)
            {
                mti = null;
            }
            return mti;
        }
        
        /**
         * Draws the next valid tile into the off-screen bitmap, or does nothing if none is left.
         */
        void processOneTile()
        {
            MapTileInformation mti = getAValidMapTileInformation();
            if (mti != null)
            	TileMapControl.this.drawTile(mti);
        }
        
        /**
         * The pending flag is cleared first so that the repost check can schedule the next batch.
         * Two tiles are drawn per event, and the view is invalidated to show them.
         */
        synchronized void processDrawEvent()
        {
        	try {
				mDrawEventPending = false;
				processOneTile();
				// Speed things up by doing two..
				processOneTile();
				postDrawingEventIfNeeded();
				mView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}        	
        }
    }
    
    /**
     * Tells the listener the final center and zoom as a user action, then posts the delayed
     * update.
     */
    public void setClientAnimationDone(boolean bCanceled) {
    	getMapEventListener().onMapCenterAndZoomChange(
    			mMapTransform.getCenterLatitude(), 
    			mMapTransform.getCenterLongitude(),
    			getZoomLevel(),
    			false, true);
    	mView.post(mDelaySync);
    }
    
    /**
     * Runs a full recalc only if no new animation has started; during an animation it does nothing
     * and does not repost.
     */
    private Runnable mDelaySync = new Runnable() {
        public void run()
        {
            if (mOuter != null)
            {
                if (!mAnimationController.isAnimating())
                {
                    internalUpdate(true);
                }
            }
        }    	
    };
    
    /**
     * The timer thread only posts doUpdate to the view, so layer checks and updates run on the
     * view thread.
     */
    private class DataUpdatesHandler {
    	private Timer timer = new Timer();
    	private final Runnable doUpdateRunnable = new Runnable(){ public void run(){ doUpdate();                }};
    	
    	public DataUpdatesHandler(long when, long period)
    	{
    		timer.schedule(new TimerTask() { @Override public void run(){TileMapControl.this.post(doUpdateRunnable);}}, when, period);
    	}
    	
    	/**
    	 * Each layer that needs a refresh prepares its update. The fetch is marked pending, and
    	 * internalUpdate performs it unless the map is panning, in which case it waits for a later
    	 * update.
    	 */
    	private void doUpdate()
        {
            if( mLayerCollection == null )
            	return;
            
            boolean needUpdate = false;
            Vector<Layer> vector = mLayerCollection.getReverseZOrderList();
            
            if( vector == null )
            	return;
            	
            int size = vector.size();
            for (int i = 0; i < size; i+=1)
            {
            	if(vector.elementAt(i) != null && vector.elementAt(i).needsRefresh())
                {
            		vector.elementAt(i).prepareUpdate();
                	needUpdate = true;
                }
            }
            
            if(needUpdate)
            {
	            setFetchPending(true);
	            internalUpdate(false);
            }
            
        }
    	
    	/**
    	 * Cancels the timer and drops its queued task; the runnable already posted to the view may
    	 * still run.
    	 */
    	public void destroy()
    	{
    		timer.cancel();
    		timer.purge();
    		timer = null;
    	}
    }
    
	public POILayer addPOILayer(String layerURL, 
			BoundingBox layerBoundingBox, 
			int minimumZoomLevel,
			int maximumZoomLevel, 
			int layerType, 
			int validityPeriod, 
			MapView.POIExtractionCallbackListener poiExtractionCallback, 
			MapView.UserParameterCallbackListener userCallback, 
			Object applicationData)
	{
	    return mPinLayerManager.addPOILayer(
	            layerURL, 
	            layerBoundingBox, 
	            minimumZoomLevel, 
	            maximumZoomLevel, 
	            layerType, 
	            validityPeriod, 
	            poiExtractionCallback,
	            userCallback,
	            applicationData); 
	}

	public POILayer addPOILayer(int layerType)
	{
	    return mPinLayerManager.addPOILayer(layerType);
	}
	
	public POILayer getDefaultPOILayer()
	{
	    return mPinLayerManager.getDefaultPOILayer();
	}
	
	/**
	 * POI layers go to the pin manager and map layers to destroyMapLayer; any other kind returns
	 * false.
	 */
	public boolean destroyCustomLayer(CustomLayer customLayer)
	{
		if (customLayer instanceof POILayer) 
			return mPinLayerManager.destroyPOILayer((POILayer)customLayer);
		if (customLayer instanceof MapLayer)
			return destroyMapLayer((MapLayer)customLayer);
		
		return false;
	}	
	
	/**
	 * The pin manager's "all layers" object toggles every POI layer. A single POI layer goes
	 * through the pin manager's visibility, and map layers go through setLayerVisibility so the
	 * active base layer is re-chosen. Unknown layers return false.
	 */
	public boolean showLayer(CustomLayer customLayer, boolean onOff)
	{
		Layer layer = null;
		if (customLayer instanceof POILayer) {
		    if (customLayer == mPinLayerManager.getAllLayersObject())
		        return mPinLayerManager.showAllPOILayers(onOff);
		    layer = mPinLayerManager.getPinLayerFromPOILayer((POILayer)customLayer);
			if (layer == null)
				return false;
			mPinLayerManager.setLayerVisibility(layer, onOff);
			return true;
		} else if (customLayer instanceof MapLayer) {
			layer = getTileLayerFromMapLayer((MapLayer)customLayer);
			if (layer == null)
				return false;
			setLayerVisibility(layer, onOff);	
			return true;
		}
		return false;
	}	
	
	/**
	 * The "all layers" object and unknown kinds report false.
	 */
	public boolean isLayerVisible(CustomLayer customLayer)
	{
		Layer layer = null;
		if (customLayer instanceof POILayer) {
		    if (customLayer == mPinLayerManager.getAllLayersObject())
		        return false;
		    layer = mPinLayerManager.getPinLayerFromPOILayer((POILayer)customLayer);
		} else if (customLayer instanceof MapLayer) {
			layer = getTileLayerFromMapLayer((MapLayer)customLayer);
		} else {
			return false;
		}

		if (layer == null)
			return false;
		
		return layer.isVisible();

	}	
	
    /**
     * Each add increments one counter, so every custom layer of a kind gets a distinct priority
     * and name; counters are not decremented when layers are removed.
     */
    private int mBaseCounter = 0;
    private int mOverlayCounter = 0;
    private int mOverlayLabelsCounter = 0;
    /**
     * A base-type layer with a bounding box is not marked as a base layer but keeps the base tile
     * type. Overlay and overlay-label layers use overlay types, and other types return null. A
     * non-zero validity below 15 is raised to 15 seconds and stored in milliseconds; for example,
     * 5 becomes 15000, and 0 stays 0. The min and max sentinel values become MapTileConfig's
     * range. Base layers re-run the active choice and get the stored draw listener, and showing
     * the layer starts its fetch.
     */
    public MapLayer addMapLayer(
            String layerURL, 
            BoundingBox layerBoundingBox, 
            int minimumZoomLevel,
            int maximumZoomLevel, 
            int layerType, 
            int validityPeriod, 
            MapView.UserParameterCallbackListener userCallbackListener,
            Object applicationData) 
    {
    	String mapTileType = TileMapConstant.TILE_TYPE_CUSTOM_BASE_MAP;
    	String tileType = TileMapConstant.TILE_TYPE_CUSTOM_BASE_MAP;
    	boolean isBaseLayer = true;
    	int layerPriority;
    	String layerName;
    	
    	if (layerType == MapView.NBI_LAYER_BASE) {
    		// Base, overlay and overlay label layers use separate priority ranges.
    		layerPriority = LayerFactory.LAYER_BASE + (mBaseCounter++);
    		layerName = CUSTOM_BASE_LAYER_NAME + layerPriority;
        	isBaseLayer = layerBoundingBox != null ? false: true;
    	} else if (layerType == MapView.NBI_LAYER_OVERLAY || 
    			   layerType == MapView.NBI_LAYER_OVERLAY_LABELS) {
    		if (layerType == MapView.NBI_LAYER_OVERLAY) {
        		layerPriority = LayerFactory.LAYER_OVERLAY + (mOverlayCounter++);
        		layerName = CUSTOM_OVERLAY_LAYER_NAME + layerPriority;
    		} else {
        		layerPriority = LayerFactory.LAYER_OVERLAY_LABELS + (mOverlayLabelsCounter++);
        		layerName = CUSTOM_OVERLAY_LABELS_LAYER_NAME + layerPriority;
    		}
    		mapTileType = TileMapConstant.TILE_TYPE_CUSTOM_OVERLAY_MAP;
    		tileType = TileMapConstant.TILE_TYPE_CUSTOM_OVERLAY_MAP;
    		isBaseLayer = false;
    	} else {
    		return null;
    	}

  
    	TileLayer layer = LayerFactory.createCustomTileLayer(
    			getContext(), layerName, this, 
    			(TileLayerConfig)getConfig(), layerPriority);
		layer.setTileFormat(TileMapConstant.TILE_FORMAT_JPG);
		layer.setTileResolution(TileMapConstant.TILE_RESOLUTION_HIGH);
		layer.setTileType(tileType);
		layer.setBaseLayer(isBaseLayer);

		layer.setLayerBoundingBox(layerBoundingBox);
		if (validityPeriod != 0)
			validityPeriod = Math.max(15, validityPeriod);
		layer.setCacheTimeout(validityPeriod * 1000);
		layer.setUserData(applicationData);
		layer.setUserCallbackListener(userCallbackListener);
		
	    mLayerCollection.addLayer(layer);
	    mDrawLayerCollection.addLayer(layer);

	    MapLayer mapLayer = new MapLayer();
	    layer.setMapLayer(mapLayer);
	    
	    int minZoom = minimumZoomLevel;
	    if(minZoom == MapView.MIN_ZOOM_LEVEL)
	    	minZoom = MapTileConfig.getInstance().getMinZoomLevel();
	    
	    int maxZoom = maximumZoomLevel;
	    if(maxZoom == MapView.MAX_ZOOM_LEVEL)
	    	maxZoom = MapTileConfig.getInstance().getMaxZoomLevel();
	    
	    int tileSize = getTileSize();
		MapTileSourceInformation mtsi = new MapTileSourceInformation(
				mapTileType, layerURL, "", "", "", true, minZoom,
				maxZoom, 0, "", "", tileSize);
		layer.setCustomTileSource(mtsi);
		
		if (isBaseLayer) {
			chooseActiveBaseLayer();
			layer.setTileLayerDrawListener(mTileLayerDrawListener);
		}
		setLayerVisibility(layer, true);
    	
		return mapLayer;
	}

    /**
     * The layer must still be in the collection. It is taken out of both collections before
     * anything else, so it is no longer fetched or drawn. The active base is re-chosen, its
     * off-screen tiles are invalidated, listeners are told, and the map is synced before the layer
     * is destroyed.
     */
    boolean destroyMapLayer(MapLayer mapLayer)
    {
    	TileLayer tileLayer = getTileLayerFromMapLayer(mapLayer);
		if (tileLayer == null)
			return false;

        Layer dummy = mLayerCollection.getLayer(tileLayer.getName());
        if (dummy == null)
        	return false;

	    mLayerCollection.removeLayer(tileLayer);
	    mDrawLayerCollection.removeLayer(tileLayer);
	    
	    if (tileLayer.isBaseLayer())
	    	chooseActiveBaseLayer();
	    
	    getOffScreenController().invalidateTiles(tileLayer);
	    onStatusChange(tileLayer);
    	sync(false, false);
    	tileLayer.destroy();
	    return true;
    }
    
    /**
     * Scans the tile layers for the one whose MapLayer is this exact object; null input or no
     * match returns null.
     */
    public TileLayer getTileLayerFromMapLayer(MapLayer mapLayer) {
    	if (mapLayer == null)
    		return null;

    	Vector<Layer> v = mLayerCollection.getZOrderList();
    	for (int i = 0; i < v.size(); i++) {
    		Layer layer = v.elementAt(i);
    		if (!(layer instanceof TileLayer)) {
    			continue;
    		}
    		
    		if (((TileLayer)layer).getMapLayer() == mapLayer) {
    			return (TileLayer)layer;
    	    }
    	}
	    
    	return null;
    }

}
