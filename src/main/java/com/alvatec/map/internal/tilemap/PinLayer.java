/*
 * Keeps a layer of map pins in a placemark collection and handles drawing, selecting, dropping and
 * dragging them by touch. Public calls add, replace, remove, select and zoom to pins by integer
 * ID. Touch events drive a small state machine (idle, down on a pin, moving, in the bubble), and
 * the fields mPinId and mDownPinId carry the current pin from down through long press, move or
 * scroll, to up or fling. A long press either starts a drag, once the map event listener allows
 * it, or drops a new pin whose address is then reverse geocoded. When a POI tile layer is set,
 * pins extracted for each tile are cached in PinInfoManager, so tiles that leave the view hide
 * their pins and returning tiles show them again without another extraction. A custom tile source
 * blocks most public pin edits.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.navbuilder.nb.build.BuildConfig;
import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.android.internal.GestureHandler;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.event.TouchEvent;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PinLayer extends PinContainer
{
    protected String LOG_TAG = "PinLayer";
    
    /**
     * Holds every pin of this layer. getAt gives the list order used for lookups by ID and for
     * next/previous navigation, and getSortedAt gives the order in which draw paints the pins.
     */
    private PlacemarkCollection mPlacemarkCollection;
    /**
     * Default placemark drawn under the finger while a pin is dragged. It is created once in
     * setupDragPin, and setPinDuringDrag can override it through mUserDragPlacemark.
     */
    private PinPlacemark mDragPlacemark;
    /**
     * Placemark from setPinDuringDrag. When it is non-null, draw and moveDragPinToScreenXY use it
     * instead of mDragPlacemark.
     */
    private PinPlacemark mUserDragPlacemark;
    private Pin mDragPin;
    private Pin mUserDragPin;
    
    /**
     * ID of the pin being dragged, or -1. It is set only when onLongPress accepts a drag, and
     * resetEventState and cancelPinDrag clear it.
     */
    private int mPinId = -1;
    /**
     * ID of the pin hit by the last down event. onLongPress reads it to decide which pin to start
     * dragging.
     */
    private int mDownPinId = -1;
    /**
     * ID of the last pin created by dropPin. The next drop removes that pin first, so at most one
     * dropped pin exists at a time from this path.
     */
    private int mDropPinID = -1;
    /**
     * Dropping a pin by long press is enabled only on the layer whose name equals PIN_LAYER_NAME.
     */
    private boolean mAllowDropPin = false;
    
    private int[] mDownLocation = new int[2];
    /**
     * Latitude and longitude that cancelPinDrag and a rejected drag end restore the pin to.
     */
    private double[] mOriginalLocation = new double[2];
    
    /**
     * Extra margin, in pixels, added on every side of a pin's bitmap for hit testing. It is scaled
     * by screen density in the constructor.
     */
    private int mSelectionTolerance = 20;
    
    /**
     * The numeric order of these states matters, because handleUpEvent, handleCancelEvent and
     * onShowPress treat any value above EVENT_STATE_IDLE as an active interaction.
     */
    private static final int EVENT_STATE_IDLE = 0;
    private static final int EVENT_STATE_DOWN_SELECTED = 2;
    private static final int EVENT_STATE_MOVING = 3;
    private static final int EVENT_STATE_BUBBLE = 4;
    
    /**
     * Vertical pixel shift between the finger and the dragged pin. draw paints the drag placemark
     * with it, and handleUpEvent applies it to the release point, so the pin lands where it was
     * shown rather than under the finger.
     */
    private static final int PIN_DRAG_Y_OFFSET = -60;
    
    /**
     * Margin, in pixels, added around the already selected pin's bitmap on a down event. Moves
     * inside this larger area keep being consumed as part of that press.
     */
    private static final int CLOSEST_BOUNDS = 64;
    
    /**
     * Current touch interaction state, one of the EVENT_STATE constants. Every touch handler reads
     * it, and resetEventState returns it to idle.
     */
    private int mEventState = EVENT_STATE_IDLE;
    
    /**
     * When true, selection does not notify onPinSelectedEvent, taps in the bubble report a traffic
     * incident instead of a pin touch, and long press never drops a pin.
     */
    protected boolean isTrafficIncidentLayer;

    /*
     * Min Zoom level to draw the halo pin,
     * If zoomLevel is less than the below value, we don't draw halo pin
     */
    private static final int MIN_ZOOM_TO_DRAW_HALO_PIN = 10;
    /*
     * Min Pixel value to draw the halo pin,
     * If the pixel's calculated is less than the below value, we don't draw halo pin
     */
    private static final int MIN_PIXEL_TO_DRAW_HALO_PIN = 5;
    
    private int mLongPressTimeout = 500;
    /**
     * Uptime, in milliseconds, of the last down event that hit a pin. handleMoveEvent only logs
     * the time elapsed since then.
     */
    private long mLastGestureTime = 0;
    
    protected PinLayer(NBIContext context, String name, Layer owner, LayerConfig layerConfig)
    {
        super(context, name, owner, layerConfig);
        
        mPlacemarkCollection = new PlacemarkCollection();
        
        setupDragPin();
        
        // Replaces the default of 500 ms with the platform long-press timeout. In the code shown
        // it is only written to the debug log.
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        
        isTrafficIncidentLayer = false;
        // Only the layer with the standard pin layer name lets a long press on empty map drop a
        // new pin.
        mAllowDropPin = getName().equals(PIN_LAYER_NAME);
        
        // scale the selection tolerance for the screen density
        NBIContextImpl impl = (NBIContextImpl) getContext().getInternalObject();
        Context appContext = impl.getAppContext();
        float density = appContext.getResources().getDisplayMetrics().density;
        // Compound assignment truncates to int. At density 1.5 the tolerance becomes 30 pixels,
        // and at density 3.0 it becomes 60.
        mSelectionTolerance *= density;  
    }
    
    public void destroy()
    {
        // Pending address lookups are cancelled for each placemark before the base class tears
        // down the layer, so none can complete against a destroyed layer.
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            cancelPinReverseGeocodeRequest(i);
        }
        
        super.destroy();
    }

    /**
     * Only PinPlacemark instances carry a reverse geocode request, so other placemark types at
     * index i are skipped.
     */
    private void cancelPinReverseGeocodeRequest(int i)
    {
        Placemark placemark = mPlacemarkCollection.getAt(i);
        if (placemark instanceof PinPlacemark)
        {
            ((PinPlacemark)placemark).cancelPinReverseGeocodeRequest();
        }
    }
    
    private POILayer mPOILayer;
    
    public void setPOILayer(POILayer layer)
    {
        mPOILayer = layer;
    }
    
    public POILayer getPOILayer()
    {
        return mPOILayer;        
    }
    
    private POITileLayer mPOITileLayer;
    
    public void setPOITileLayer(POITileLayer layer)
    {
        mPOITileLayer = layer;
    }
    
    public POITileLayer getPOITileLayer()
    {
        return mPOITileLayer;
    }
    
    private MapTileSourceInformation mCustomTileSource;
    
    public void setCustomTileSource(MapTileSourceInformation customtile)
    {
        mCustomTileSource = customtile;
    }
    
    public MapTileSourceInformation getCustomTileSource()
    {
        return mCustomTileSource;
    }
    
    private BoundingBox mBoundingBox;
    
    public void setLayerBoundingBox(BoundingBox bb)
    {
        mBoundingBox = bb;
    }
    
    public BoundingBox getLayerBoundingBox()
    {
        return mBoundingBox;
    }
    
    private MapView.POIExtractionCallbackListener mPOIExtractionCallbackListener;
    
    public void setPOIExtractionCallbackListener(MapView.POIExtractionCallbackListener poiExtraction)
    {
        mPOIExtractionCallbackListener = poiExtraction;           
    }
    
    
    private MapView.UserParameterCallbackListener mUserCallbackListener;
    
    /**
     * User Parameters Callback
     */
    public void setUserCallbackListener(MapView.UserParameterCallbackListener userParameterCallback)
    {
        mUserCallbackListener = userParameterCallback;
    }
    
    public MapView.UserParameterCallbackListener getUserCallbackListener()
    {
        return mUserCallbackListener;
    }
    
    private int mCacheTimeout;
    public void setCacheTimeout(int cacheTimeout)
    {
        mCacheTimeout = cacheTimeout;
    }
    
    /**
     * Get Cache timeout value
     */
    public int getCacheTimeout()
    {
        return mCacheTimeout;
    }
    
    private Object mUserData;
    
    /**
     * Set User Data Object
     */
    public void setUserData(Object data)
    {
        // Internally, we hold onto the user data reference.
        mUserData = data;
    }
    
    public Object getUserData()
    {
        return mUserData;
    }
    
    private PinInfoManager mPinInfoManager;
    
    /**
     * Created lazily because the buffer size depends on the owner's off-screen tile count. The
     * owner must therefore be a PinLayerManager by the time automatic pins are first used.
     */
    PinInfoManager getPinInfoManager()
    {
        if (mPinInfoManager == null)
        {
            // Two cached tiles are allowed per off-screen tile. For example, 10 off-screen tiles
            // give 20, which the constructor then raises to its minimum of 25.
            int pinBufferSize = ((PinLayerManager)getOwner()).getNumOffScreenTiles() * 2;
            
            // we have to make sure the pins aren't recycled before the tiles that we care about.
            mPinInfoManager = new PinInfoManager(pinBufferSize);
            
        }
        
        return mPinInfoManager;
    }
    
    /**
     * Caches the automatic pins extracted for each tile, keyed by tile x, y and zoom. The cache is
     * kept in least-recently-used order, so a tile that scrolls back into view can show its pins
     * again without another extraction.
     */
    class PinInfoManager
    {
        /**
         * Maps the key from PinInfo.key to its entry, for constant-time lookup in getPinInfo.
         */
        private Hashtable<String, PinInfo> mAutoPinHashTable = new Hashtable<String,PinInfo>();
        /**
         * Same entries as the hashtable, ordered from least to most recently used. Eviction scans
         * it from the front.
         */
        private Vector<PinInfo> mAutoPinQueue = new Vector<PinInfo>();
        private int mBufferSize;
        
        PinInfoManager(int bufsize)
        {
            // Sizes below 25 are raised to 25, so the cache never holds fewer than 25 tiles before
            // it evicts.
            if ( bufsize < 25 )
            {
                bufsize = 25;
            }
            
            mBufferSize = bufsize;
        }
        
        /**
         * Registers a new tile's pin list as on map. When the queue grows past the buffer size, it
         * evicts the oldest entry that is no longer on the map.
         */
        PinInfo addPinInfo(TileEntry entry, Vector<PinPlacemark> pinList)
        {
            PinInfo pi = new PinInfo(entry.getTx(), entry.getTy(), entry.getTz(), pinList);
            
            mAutoPinHashTable.put(pi.key(), pi);
            mAutoPinQueue.add(pi);
            
            // Entries still on the map are skipped, so visible pins are never dropped from the
            // cache. Only one entry is evicted per call.
            if (mAutoPinQueue.size() > mBufferSize )
            {
                // find one that isn't on map.
                boolean removed = false;
                
                for (int i=0;i<mAutoPinQueue.size();i++)
                {
                    PinInfo pi0 = mAutoPinQueue.elementAt(i);
                    
                    if (!pi0.isOnMap())
                    {
                        mAutoPinQueue.remove(i);
                        mAutoPinHashTable.remove(pi0.key());
                        removed = true;
                        break;
                    }
                }
                
                if (!removed)
                {
                    // Reached when every cached tile is still on the map. The new entry has
                    // already been added, so the cache stays one over its limit when this throws.
                    throw new RuntimeException("could not remove entry from mAutoPinQueue");
                }
                
            }
            
            return pi;
        }
        
        PinInfo getPinInfo(TileEntry thisTileEntry)
        {
            // Returns null for a tile that was never cached or has been evicted. addAutomaticPins
            // then runs a fresh extraction for it.
            PinInfo pi = mAutoPinHashTable.get(key(thisTileEntry));
            
            if (pi == null)
            {
                return null;
            }
            
            // move it to delete last category..
            mAutoPinQueue.remove(pi);
            // Re-adding at the tail means the eviction scan in addPinInfo, which starts at index
            // 0, reaches recently used tiles last.
            mAutoPinQueue.add(pi);
            
            return pi;
        }
        
        /**
         * Only clears the on-map flags. The placemarks themselves are removed by the caller,
         * removeAllPinsInternal, and a later addAutomaticPins for a cached tile adds them back
         * through addToMap.
         */
        void removeAllPinsFromMap()
        {
            for (int i=0;i<mAutoPinQueue.size();i++)
            {
                PinInfo pi0 = mAutoPinQueue.elementAt(i);
                pi0.setOnMap(false);
            }
        }        
        
        /**
         * Forgets every cached tile without touching the placemark collection. flushAutomaticPins
         * removes the placemarks right after calling this.
         */
        void flushCache()
        {
            mAutoPinQueue.clear();
            mAutoPinHashTable.clear();
        }
        
        /**
         * Hides pins of cached tiles that are absent from the given visible tile list. An empty
         * list changes nothing.
         */
        void syncPinsWithTileEntries(Vector<TileEntry> entries)
        {
            if (entries.size() == 0)
                return;
            
            // The zoom of the first entry is taken as the zoom of the whole list. Cached tiles at
            // any other zoom are left untouched, whether or not they are on the map.
            int z0 = entries.elementAt(0).getTz();
            
            for (int i=0;i<mAutoPinQueue.size();i++)
            {
                PinInfo pi0 = mAutoPinQueue.elementAt(i);
                
                if (pi0.getZoom()==z0)
                {
                    boolean found = false;
                    
                    for (int j=0;j<entries.size();j++)
                    {
                        TileEntry tileEntry = entries.elementAt(j);
                        
                        if (pi0.matchesTileEntry(tileEntry))
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    // Only entries currently on the map are removed, so their placemarks are not
                    // removed from the collection twice.
                    if (!found && pi0.isOnMap())
                    {
                        pi0.removeFromMap();
                    }
                }
            }
        }
        
        /**
         * Builds the same string as PinInfo.key, so lookups match stored entries. For example,
         * tile x 3, y 5, zoom 12 gives "3$5$12".
         */
        public String key(TileEntry thisTileEntry)
        {
            return new StringBuffer().append(thisTileEntry.getTx()).append("$").append(thisTileEntry.getTy()).append("$").append(thisTileEntry.getTz()).toString();
        }
    }    
    
    /**
     * Pins that belong to one tile, plus whether those pins are currently in the layer's placemark
     * collection.
     */
    class PinInfo
    {
        private int mX;
        private int mY;
        private int mZ;
        private boolean mOnMap;
        private Vector<PinPlacemark> mPinList;
        
        public PinInfo(int tx, int ty, int zoom, Vector<PinPlacemark> pinList)
        {
            mX = tx;
            mY = ty;
            mZ = zoom;
            // A new entry starts on the map because addAutomaticPins has just added its pins to
            // the collection through addPin.
            mOnMap = true;
            mPinList = pinList;
        }
        
        public boolean isOnMap()
        {
            return mOnMap;
        }
        
        public void setOnMap(boolean onMap)
        {
            mOnMap = onMap;
        }
        
        /**
         * Puts the tile's cached placemarks back into the shared placemark collection and marks
         * the entry as on map.
         */
        public void addToMap()
        {
            for (int i=0;i<mPinList.size();i++)
            {
                PinPlacemark fpp = mPinList.elementAt(i);
                mPlacemarkCollection.add(fpp);
            }
           
            mOnMap = true;            
        }
        
        /**
         * Takes the tile's placemarks out of the collection but keeps them in mPinList, so
         * addToMap can restore the same objects later.
         */
        public void removeFromMap()
        {
            for (int i=0;i<mPinList.size();i++)
            {
                PinPlacemark fpp = mPinList.elementAt(i);
                mPlacemarkCollection.remove(fpp);
            }
           
            mOnMap = false;            
        }
        
        public int getZoom()
        {
            return mZ;
        }
        
        public boolean matchesTileEntry(TileEntry thisTileEntry)
        {
            return (mX == thisTileEntry.getTx() && mY == thisTileEntry.getTy() && mZ == thisTileEntry.getTz());
        }
        
        public String key()
        {
            return new StringBuffer().append(mX).append("$").append(mY).append("$").append(mZ).toString();
        }
        
        public String toString()
        {
            return "PinInfo: " + mX + ":" + mY + ":" +mZ;

        }
    }    
    
    /**
     * Builds the default drag placemark at the current map center, using pin type 8 and the
     * owner's pin image at index 7. draw skips stored pins of type 8 and paints this placemark
     * only during a drag.
     */
    private void setupDragPin()
    {
        MapLocation mapLocation = new MapLocation();
        mapLocation.setLatLon(getCenterLatitude(), getCenterLongitude());
        
        Place point = new Place("", mapLocation);
        mDragPin = new Pin(8, point);
        mDragPin.setPinImage(((PinLayerManager)getOwner()).getPinImage(7));
        PinImage image=mDragPin.getPinImage();
        image.setTipX(((PinLayerManager)getOwner()).getPinImage(7).getTipX());
        image.setTipY(((PinLayerManager)getOwner()).getPinImage(7).getTipY());
        
        mDragPlacemark = new PinPlacemark(mDragPin);
        
    }
    
    public void setMovementTolerance(double tolerance)
    {
    }
    
    /**
     * Paints only the first selected placemark it finds, and only while no touch interaction is in
     * progress, so the selection is not painted during a press or drag.
     */
    public void drawSelected(Canvas canvas, Rectangle rect, boolean paintOffScreen)
    {
        if (!canSelectPin())
            return;

        if(this.isVisible())
        {
            for (int i=0; i < mPlacemarkCollection.size(); i++)
            {
                Placemark placemark = mPlacemarkCollection.getAt(i);
                
                if (placemark.isSelected() && mEventState == EVENT_STATE_IDLE)
                {
                    placemark.draw(canvas, rect, this, paintOffScreen);
                    return;
                }
            }
        }
        
    }
    
    /**
     * Static, so one delay flag is shared by every PinLayer. While it is true, draw paints nothing
     * from any pin layer.
     */
    private static boolean mDelayDraw = false;
    private static final int DELAY_DRAWING_ELAPSE = 500;
    
    
    /**
     * Paints every placemark in sorted order, each with its optional error-radius halo. During a
     * drag it then paints the drag placemark offset above the finger instead of the dragged pin.
     */
    public void draw(Canvas canvas, Rectangle rect, boolean paintOffScreen)
    {
        if(this.isVisible() && !mDelayDraw )
        {
            if (canvas == getOffScreenController().getCanvas())
            {
                DebugFormatter.log("PinLayer::draw", this);
            }
            
            for (int i=0; i < mPlacemarkCollection.size(); i++)
            {
                PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getSortedAt(i);
                boolean drawPlacemark = true;
                
                // During a drag the real pin is hidden because the drag placemark stands in for
                // it. Pins of type 8, the type setupDragPin gives the drag pin, are never painted
                // from the collection.
                if ( (mEventState == EVENT_STATE_MOVING
                      &&  placemark.getID() == mPinId ) || placemark.getPin().getPinType() == 8)
                {
                    drawPlacemark = false;
                }
                
                if (drawPlacemark)
                {
                    // Find halo attributes.
                    Pin.HaloAttributes attributes = placemark.getHaloAttributes();

                    MapTransformAnimate mtx = ((MapTransformAnimate)getMapTransform());
                    int zoomLevel = mtx.getZoomLevel();

                    // The error radius is truncated to whole meters, so a radius under 1 meter
                    // gives 0 and no halo is drawn.
                    int haloRadiusMeters = (int)(placemark.getErrorRadius());
                    
                    // The halo needs a positive radius and a zoom level at or above the pin's own
                    // minimum. Its pixel size must also reach the pin's minimum radius in pixels.
                    if (haloRadiusMeters > 0 && zoomLevel >= attributes.getMinZoomLevelToDraw())
                    {
                        int pixelSize = mtx.meters2Pixels(haloRadiusMeters,placemark.getLatitude());                
                        
                        // do NOT draw if radius is lower than the minPixelValue
                        if (pixelSize >= attributes.getMinRadiusInPixelToDraw())
                        {
                            
                            MapTransformAnimate oldmtx = mtx.getLastTransform();
                            AnimationController animatecontroller = getAnimationController();
                            
                            // During a zoom animation the halo size is interpolated between the
                            // previous and current transforms. For example, old 20 px, new 40 px
                            // and interpolator 0.25 give 20 + (int)(20 × 0.25) = 25 px.
                            if (animatecontroller != null && animatecontroller.isZoomAnimating() && (oldmtx != null))
                            {
                                int pixelSizeOld;
                                
                                pixelSizeOld = oldmtx.meters2Pixels(haloRadiusMeters,placemark.getLatitude());

                                pixelSize = pixelSizeOld + (int)((pixelSize - pixelSizeOld) * animatecontroller.getAnimationInterpolatorValue());
                            }
                            else if ( isPinching() )
                            {
                                // While pinching, the pinch scaler rescales the radius instead, so
                                // the halo follows the gesture scale.
                                pixelSize = PinchAnimateScaler.scaleRadius(getPinchState(), pixelSize);
                            }
                            
                            // The position is recomputed before the halo is drawn, so
                            // drawErrorRadius centers on the pin's current screen point.
                            placemark.calculatePosition(this);
                            placemark.drawErrorRadius(this, canvas, pixelSize);
                        }
                    }
                    
                    placemark.draw(canvas, rect, this, paintOffScreen);
                }

            }
            
            if (mEventState == EVENT_STATE_MOVING && mDragPin != null)
            {
                PinPlacemark ppm = mUserDragPlacemark;
                
                if (ppm == null)
                {
                    ppm = mDragPlacemark;
                }
                
                // The user-supplied drag placemark takes precedence over the default one. It is
                // drawn with a 0 x-offset and PIN_DRAG_Y_OFFSET in y.
                if(ppm != null)
                    ppm.draw(canvas, rect, this, 0, PIN_DRAG_Y_OFFSET, false);
            }
        }
    }
    
    /**
     * Writes the location of the pin indicated by the first parameter into the
     * second parameter (latitude, longitude). If no pin with that ID is found,
     * the array is left unchanged.
     */
    public void getLatLonForId(int id, double []latlon)
    {
        // The loop does not stop at a match, so if several placemarks share the ID, the last one
        // in list order wins.
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            if(placemark.getID() == id)
            {
                latlon[0] = placemark.getLatitude();
                latlon[1] = placemark.getLongitude();
            }
        }        
    }
    
    /**
     * Converts the screen point to latitude and longitude and moves the active drag placemark
     * there. It updates only the drag placemark, so callers move the stored pin separately with
     * movePinToLatLon.
     */
    private void moveDragPinToScreenXY(int x, int y)
    {
        double[] latlon = new double[2];
        getMapTransform().screenPixelToLatLon(x, y, latlon);
        PinPlacemark placemark = null;
        
        if (mUserDragPlacemark != null)
            placemark = mUserDragPlacemark;
        else
            placemark = mDragPlacemark;
        
        if(placemark != null)
        {
            placemark.setLatitude(latlon[0]);
            placemark.setLongitude(latlon[1]);
        }
    }
    
    /**
     * Moves the pin whose ID is specified by the first parameter, to the latitude
     * and longitude specified by the second parameter.
     */
    private boolean movePinToLatLon(int pinID, double[] latlon)
    {
        // -1 means no pin. It is rejected up front, so a cancel or an up with no drag in progress
        // moves nothing.
        if (pinID == -1)
            return false;

        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID)
            {
                placemark.setLatitude(latlon[0]);
                placemark.setLongitude(latlon[1]);
                return true;
            }
        }

        return false;
    }
    
    public int size()
    {
        return mPlacemarkCollection.size();   
    }
    
    
    /**
     * Synchronized so that mAutoPinList, which addPin reads, is set and cleared by one extraction
     * at a time. A tile that is already cached is shown again without a new extraction.
     */
    public synchronized void addAutomaticPins(TileEntry thisTileEntry, byte[] data)
    {
        // if the layer is already in the offscreen queue, then it already has automatic pins...
        // just "add" it back.
        PinInfo pin0 = getPinInfoManager().getPinInfo(thisTileEntry);
        
        if (pin0 != null)
        {
            // Already showing, so nothing changes. Otherwise the cached placemarks are re-added
            // without calling the extraction callback again.
            if (pin0.isOnMap())
            {
                return;
            }
            else
            {
                pin0.addToMap();
                return;
            }
        }

        
        // temporary storage for all pins on this tile;
        mAutoPinList = new Vector<PinPlacemark>();
        
        // Any addPin call made while mAutoPinList is non-null, such as one from within this
        // callback, is recorded in the list that becomes this tile's cache entry.
        getOwner().getMapEventListener().callPoiExtractionCallbackListener(mPOIExtractionCallbackListener, mPOILayer,data);   
        
        getPinInfoManager().addPinInfo(thisTileEntry, mAutoPinList);
        
        // Cleared so that addPin calls made after this one are no longer treated as automatic pins
        // of this tile.
        mAutoPinList = null;
    }
    
    private Vector<PinPlacemark> mAutoPinList;
    
    /**
     * Returns the new placemark's ID, or -1 when a custom tile source rejects the pin. With a
     * custom tile source, only pins added during automatic extraction are accepted; they are never
     * selected or zoomed to, and any outside the layer bounding box are refused.
     */
    public int addPin(Pin pin, boolean selected, boolean zoomToPin, boolean isUserAction)
    {
        if (mCustomTileSource != null)
        {
            // only allow minimum
            if (mAutoPinList == null)
            {
                return -1;
            }
            selected = false;
            zoomToPin = false;
            
            if (mBoundingBox != null)
            {
                Coordinates point = new Coordinates(pin.getPlace().getLocation().getLatitude(), pin.getPlace().getLocation().getLongitude());
                if (!mBoundingBox.containsPoint(point))
                {
                    return -1;
                }
            }
        }

        PinPlacemark placemark = new PinPlacemark(pin);
        
        // Standard types take the owner's image at index type − 1. For example, type 4, which
        // dropPin uses, gets index 3. Type 8 is skipped in both ranges.
        if(pin.getPinType() >= 1 && pin.getPinType() <= 7)
        {
            pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(pin.getPinType()-1));
        }
        if(pin.getPinType() >= 9 && pin.getPinType() <= 11)
        {
            pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(pin.getPinType()-1));
        }
        /* no pin image set: use default pin image */
        if(pin.getPinType() == 12 && pin.getPinImage() == null)
        {
            // Type 12 keeps its own image when one is set. Otherwise it falls back to the owner's
            // image at index 11.
            pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(11));
        }

        // Clears the selection through the owner before marking this pin, so only one pin ends up
        // selected after the add.
        if (selected == true)
        {
            ((PinLayerManager)getOwner()).unselectAllPins();
        }

        placemark.setSelected(selected);

        mPlacemarkCollection.add(placemark);
        
        // Records the pin for the tile whose extraction is running in addAutomaticPins.
        if (mAutoPinList != null)
        {
            mAutoPinList.add(placemark);
        }
        
        if (zoomToPin)
        {
            setCenter(placemark.getLatitude(), placemark.getLongitude(), false, isUserAction);
        }
        
        return placemark.getID();
    }
    
    /**
     * Replaces the placemark with the given ID by a new one built from the pin, keeping the same
     * ID and list position. Returns false when the ID is not found or a custom tile source is set.
     */
    public boolean setPin(int pinID, Pin pin, boolean selected, boolean isUserAction)
    {
        if (mCustomTileSource != null)
        {
            return false;
        }
        
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID)
            {
                PinPlacemark newPlacemark = new PinPlacemark(pin);
                
                // Uses the same image lookup as addPin: types 1–7 and 9–11 map to index type − 1.
                if((pin.getPinType() >= 1 && pin.getPinType() <= 7) || (pin.getPinType() >= 9 && pin.getPinType() <= 11))
                {
                    pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(pin.getPinType()-1));
                }
                
                /* no pin image set: use default pin image */
                if(pin.getPinType() == 12 && pin.getPinImage() == null)
                {
                    pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(11));
                }
                
                Place place = pin.getPlace();
                if (place != null)
                {
                    MapLocation mapLocation = place.getLocation();
                    if (mapLocation != null)
                    {
                		newPlacemark.setLatitude(mapLocation.getLatitude());
                		newPlacemark.setLongitude(mapLocation.getLongitude());
                	}
                }
                
                newPlacemark.setID(pinID);
                
                // Replaced in place, so next/previous navigation order is unchanged. Selection
                // goes through selectPin, which also recenters the map and notifies the listener.
                mPlacemarkCollection.setAt(i, newPlacemark);
                
                if (selected == true)
                {
                    selectPin(pinID, isUserAction);
                }
                
                return true;
            }
        }
        return false;
    }
    
    /**
     * Changes only the image of the matching placemark. The first match wins, and a custom tile
     * source makes this a no-op that returns false.
     */
    public boolean setPinImage(int pinID, PinImage pinImage)
    {
        if (mCustomTileSource != null)
        {
            return false;
        }

        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID)
            {
                placemark.setPinImage(pinImage);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts reverse geocoding for a pin whose ID is specified in the parameter.
     * @param pinID The id of the pin for which to retrieve address information for
     * @return true if pinID can be found.
     */
    boolean startPinReverseGeocode (int pinID)
    {
        // Only the first placemark with the ID starts a lookup. The layer is passed so the
        // placemark can report back to it.
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID)
            {
                placemark.setPinReverseGeocode(this);
                return true;
            }
        }
        return false;    	
    }
    
    /**
     * Applies the image to every placemark of the given type. It returns true even when none
     * matched, and false only when a custom tile source is set.
     */
    public boolean setStandardPinImage(int pinType, PinImage pinImage)
    {
        if (mCustomTileSource != null)
        {
            return false;
        }
        
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(placemark.getPin().getPinType() == pinType)
            {
                placemark.setPinImage(pinImage);
            }
        }
        return true;
    }
    
    /**
     * Public removal is blocked under a custom tile source, whose pins are managed through the
     * automatic pin cache.
     */
    public void removeAllPins()
    {
        
        if (mCustomTileSource != null)
        {
            return;
        }
        
        removeAllPinsInternal();
    }
    
    /**
     * Cancels lookups before clearing the collection, because the request is reached through the
     * placemark's index.
     */
    public void removeAllPinsInternal()
    {
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            cancelPinReverseGeocodeRequest(i);
        }
        
        mPlacemarkCollection.removeAll();
        
        invalidate(this, getScreenRectangle());
        
        // With a POI tile layer, cached tile entries are marked off map, so the next
        // addAutomaticPins for those tiles re-adds their pins instead of treating them as already
        // shown.
        if (mPOITileLayer != null)
        {
            getPinInfoManager().removeAllPinsFromMap();
        }
    }
    
    public boolean removePin(int pinID)
    {
        if (mCustomTileSource != null)
        {
            return false;
        }

        /* check to see if there are any pins to remove */
        int placeCollSize = mPlacemarkCollection.size();
        // Returns false for the -1 ID or an empty layer before scanning.
        if (pinID == -1 || placeCollSize == 0)
        {
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "removePin() - mPlacemarkCollection is empty or pin ID is undefined " + Integer.toString(pinID));
            return false;
        }
        
        if (BuildConfig.DEBUG)
            DebugFormatter.log(LOG_TAG, "removePin() - trying to remove pin " + Integer.toString(pinID));
        
        // The size is captured once. That is enough because the loop returns right after the
        // single removal.
        for (int i=0; i < placeCollSize; i++)
        {
            Placemark tmp = mPlacemarkCollection.getAt(i);
            if(tmp.getID() == pinID)
            {
                cancelPinReverseGeocodeRequest(i);
                
                mPlacemarkCollection.removeAt(i);
                
                invalidate(this, getScreenRectangle());
                
                return true;
            }
        }

        
        return false;
    }
    
    /**
     * Makes a selected pin visible. When not zooming and any corner of the pin bitmap lies off
     * screen, the map recenters on the pin. Otherwise the map shifts just enough to bring the
     * pin's full screen area, bubble included, inside the screen. Unselected or null placemarks
     * are ignored.
     */
    private void repositionToShowPin(PinPlacemark pinplacemark, boolean zoom, boolean isUserAction)
    {
        if (pinplacemark == null)
        {
            return;
        }
        
        if (!pinplacemark.isSelected())
        {
            return;
        }

        MapTransform mapTransform = getMapTransform();

        int[] xy = new int[2];
        mapTransform.latLonToScreenPixel(pinplacemark.getLatitude(), pinplacemark.getLongitude(), xy);
        
        boolean pinOOB = false;
        Rectangle bitmapDimensions = pinplacemark.getBitmapDimensions(this);
        
        /* are all four corners of the pin bitmap located inside the screen? */
        int left = bitmapDimensions.getLeft();
        int top = bitmapDimensions.getTop();
        int right = left + bitmapDimensions.getWidth();
        int bottom = top + bitmapDimensions.getHeight();
        
        // The else-if chain stops at the first corner found outside the screen bounds.
        if (mapTransform.isPointInScreenBounds(left, top) == false)
            pinOOB = true;
        
        else if (mapTransform.isPointInScreenBounds(right, top) == false)
            pinOOB = true;
        
        else if (mapTransform.isPointInScreenBounds(left, bottom) == false)
            pinOOB = true;
        else if (mapTransform.isPointInScreenBounds(right, bottom) == false)
            pinOOB = true;
        
        // With zoom true, the recenter step is skipped even if the pin is off screen, and only the
        // offset step below runs.
        if (zoom == false && pinOOB)
        {
            setCenter(pinplacemark.getLatitude(), pinplacemark.getLongitude(), true, isUserAction);
        }
        else
        {
            Rectangle screenRectangle = getScreenRectangle();
            
            /* xOffset and yOffset are amount of pixel the map window will need to move to position the bubble. */
            int xOffset = 0;
            int yOffset = 0;
            
            /* if the info bubble is outside of the window, we move it to within the boundary */
            Rectangle totalScreenDimensions = pinplacemark.getTotalScreenDimensions(this);
            
            left = totalScreenDimensions.getLeft();
            top = totalScreenDimensions.getTop();
            right = left + totalScreenDimensions.getWidth();            
            
            int horizontalClosestDistance = 10;

            if (left < 0)
                xOffset = left;
            
            // The right-edge check runs after the left one and overrides it, with 10 pixels of
            // extra room. For example, right 500 on a 480-pixel-wide screen gives xOffset 500 −
            // 480 + 10 = 30, and left −15 alone gives −15.
            if (right > screenRectangle.getWidth())
                xOffset = right - screenRectangle.getWidth() + horizontalClosestDistance;
            
            
            if (top < 0)
                yOffset = top;

            if (xOffset != 0 || yOffset != 0)
                moveCenter(xOffset, yOffset, false, isUserAction);
        
        }
    }
    
    /**
     * Hook that subclasses can override to block selection. When it returns false, selectPin and
     * drawSelected do nothing.
     */
    protected boolean canSelectPin()
    {
        return true;
    }
    
    /**
     * Selects the first pin with this ID, clears other selections through the owner, and brings
     * the pin into view without zooming. The listener is notified unless this is a traffic
     * incident layer. Returns false when the ID is unknown.
     */
    public boolean selectPin(int pinID, boolean byAPI)
    {
        if (!canSelectPin())
            return false;
        
        PinPlacemark ppm = null;
        
        /* check if pin is found */
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID)
            {
                ppm = placemark;
                break;
            }
        }
        
        if (ppm == null)
            return false;
        
        ((PinLayerManager)getOwner()).unselectAllPins();
        
        ppm.setSelected(true);
        
        repositionToShowPin(ppm, false, byAPI);
        
        if (isTrafficIncidentLayer == false)
        {
            getOwner().getMapEventListener().onPinSelectedEvent(pinID);
        }
        
        invalidate(this, getScreenRectangle());
        
        return true;
    }

    /**
     * Same steps as the ID variant, but matches by reference to the Pin object, not by equal
     * contents. A null pin returns false.
     */
    public boolean selectPin(Pin pin, boolean byAPI)
    {
        if (pin == null)
            return false;

        PinPlacemark ppm = null;

        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if (placemark.getPin() == pin)
            {
                ppm = placemark;
                break;
            }
        }

        if (ppm == null)
            return false;

        ((PinLayerManager)getOwner()).unselectAllPins();

        ppm.setSelected(true);
        
        repositionToShowPin(ppm, false, byAPI);

        if (isTrafficIncidentLayer == false)
        {
            getOwner().getMapEventListener().onPinSelectedEvent(ppm.getID());
        }
        
        invalidate(this, getScreenRectangle());
        return true;
    }
    
    /**
     * Centers on the pin and then applies the requested zoom level. The pin's selection state is
     * not changed.
     */
    public boolean zoomToPin(int pinID, int zoom, boolean isUserAction)
    {
        PinPlacemark ppm = getPinPlacemarkWithId(pinID);
        
        if (ppm == null)
            return false;
        
        /* now, we find the pin's lat/lon, and set the map center to it */
        
        setCenter(ppm.getLatitude(), ppm.getLongitude(), true, isUserAction);
        
        /* set the user's indicated zoom level to the map view */
        setZoomLevel(zoom, false, isUserAction);
        
        invalidate(this, getScreenRectangle());
        
        return true;
    }
    
    /**
     * Widens the two corner points to cover every pin of this visible layer. Callers must seed the
     * top-left with high values and the bottom-right with low ones. The top-left ends up with the
     * lowest latitude and longitude, and the bottom-right with the highest. Returns false for an
     * empty or hidden layer.
     */
    public boolean getZoomToAllPinsCoords(Coordinates pointTopLeft, Coordinates pointBottomRight, boolean addPadding)
    {
        /* if there's no pins to draw */
        if (mPlacemarkCollection.size() == 0)
            return false;
        
        if (this.isVisible() == false)
        {
            /* we won't want the result to be effected by layers that are not visible */
            return false;
        }
        
        
        /* first loop finds the minimum and maximum lat/lon */ 
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark ph = (PinPlacemark) mPlacemarkCollection.getAt(i);
            
            double latitude = ph.getLatitude();
            double longitude = ph.getLongitude();
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "pin:" + ph.getPin().getTitle() + " latitude:" + latitude + " longitude:" + longitude);
            
            if (latitude < pointTopLeft.getLatitude())
                pointTopLeft.setLatitude(latitude);
            if (latitude > pointBottomRight.getLatitude())
                pointBottomRight.setLatitude(latitude);
            if (longitude < pointTopLeft.getLongitude())
                pointTopLeft.setLongitude(longitude);
            if (longitude > pointBottomRight.getLongitude())
                pointBottomRight.setLongitude(longitude);
        }
        
        // Padding scales with the span of the pins and with device orientation, leaving room for a
        // wide callout.
        if (addPadding)
        {
            NBIContextImpl impl = (NBIContextImpl) getContext().getInternalObject();
            Context appContext = impl.getAppContext();
            
            int width = appContext.getResources().getDisplayMetrics().widthPixels;
            int height = appContext.getResources().getDisplayMetrics().heightPixels;
            
            boolean portraitMode = (height > width);
            
            // Longitude gets one eighth of the span on each side. For example, pins spanning 8
            // degrees of longitude widen by 1 degree at each end.
            double gap = pointBottomRight.getLongitude() - pointTopLeft.getLongitude();
            
            /* we want some extra padding around it because the callout can be very wide */
            double maxPadding = gap / 8;
            pointTopLeft.setLongitude(pointTopLeft.getLongitude() - maxPadding);
            pointBottomRight.setLongitude(pointBottomRight.getLongitude() + maxPadding);
            
            gap = pointBottomRight.getLatitude() - pointTopLeft.getLatitude();
            
            // Latitude padding is uneven. In portrait, a 4-degree span adds 1 degree on the high
            // side and 0.5 on the low side. In landscape it adds 2 and about 0.67.
            if (portraitMode)
                maxPadding = gap / 4;
            else
                maxPadding = gap / 2;
                
            pointBottomRight.setLatitude(pointBottomRight.getLatitude() + maxPadding);
            
            if (portraitMode)
                maxPadding = gap / 8;
            else
                maxPadding = gap / 6;
    
            pointTopLeft.setLatitude(pointTopLeft.getLatitude() - maxPadding);
            
        }
        
        if (BuildConfig.DEBUG)
        {
            DebugFormatter.log(LOG_TAG, "point1 - lat: " + Double.toString(pointTopLeft.getLatitude()) + " lon: " + Double.toString(pointTopLeft.getLongitude())); 
            DebugFormatter.log(LOG_TAG, "point2 - lat: " + Double.toString(pointBottomRight.getLatitude()) + " lon: " + Double.toString(pointBottomRight.getLongitude())); 
        }
        
        return true;
    }
    
    /**
     * Fits all pins of this layer into the given screen rectangle, or into the default area when
     * it is null. Returns false when the layer has no visible pins.
     */
    public boolean zoomToAllPinsIntoRect(Rectangle newscreenrect, boolean isUserAction)
    {
        // Seeds chosen outside any valid coordinate, so the first pin always replaces them in
        // getZoomToAllPinsCoords.
        Coordinates point1 = new Coordinates(180, 180);
        Coordinates point2 = new Coordinates(-180, -180);
        
        boolean isNewScreenRectOrig = (newscreenrect == null);
        
        boolean success = getZoomToAllPinsCoords(point1, point2, isNewScreenRectOrig);
        
        if (!success)
        {
            return false;
        }
        
        /* start timer to delay map drawing in order to avoid showing the transition frame. */
        startDelayDrawingTimer();
        
        // With no target rectangle, padding is applied and the zoom is capped at 15. A given
        // rectangle allows up to 19.
        int maxZoomLevel = (isNewScreenRectOrig) ? 15 : 19;

        ((PinLayerManager)getOwner()).zoomToBoundingBox(point1, point2, newscreenrect, false, maxZoomLevel, isUserAction);
        
        return true;

    }

    /**
     * Suppresses all pin drawing for DELAY_DRAWING_ELAPSE milliseconds, then requests one redraw.
     * Each call creates its own timer thread.
     */
    public void startDelayDrawingTimer()
    {
        mDelayDraw = true;
        
        Timer delayDrawingTimer = new Timer();

        /* kicks off the timer for DELAY_DRAWING_ELAPSE milliseconds */

        delayDrawingTimer.schedule(new TimerTask()
        {
            public void run()
            {
                                
                // The flag is cleared before the redraw is posted, so the redraw actually paints
                // the pins. The timer is cancelled so its thread ends after this one run.
                mDelayDraw = false;
                delayDrawingTimer.cancel();
                                
                // postInvalidate is used because this runs on the timer thread. A layer that is no
                // longer alive or has no view is not redrawn.
                if ( isAlive() )
                {   
                    View view=getView();
                    if ( view != null )
                    {
                        view.postInvalidate();
                    }
                }
            }
        }, DELAY_DRAWING_ELAPSE);
    }
    
    
    
    /**
     * Puts the dragged pin back at its saved location and returns to idle. With no drag in
     * progress, mPinId is -1 and the pin move is skipped.
     */
    public void cancelPinDrag()
    {
        /* move pin to its original location */
        movePinToLatLon(mPinId, mOriginalLocation);
        
        /* refresh the map */
        invalidate(this, getScreenRectangle());
        
        /* reset all values back to default values */
        mEventState = EVENT_STATE_IDLE;
        mPinId = -1;
        mDownPinId = -1;
    }
    
    /**
     * Sets the placemark shown under the finger during later drags. Non-type-12 pins receive the
     * owner's standard image at index type − 1. Passing null reverts to the default drag
     * placemark.
     */
    public void setPinDuringDrag(Pin pin)
    {
        if (pin != null)
        {
            if (pin.getPinType() != 12)
                pin.setPinImage(((PinLayerManager)getOwner()).getPinImage(pin.getPinType()-1));
            
            mUserDragPin = pin;
            mUserDragPlacemark = new PinPlacemark(mUserDragPin);
        }
        else
        {
            mUserDragPlacemark = null;
            mUserDragPin = null;
        }
    }
    
    /**
     * Linear search returning the first placemark with the ID, or null. Every placemark in the
     * collection is assumed to be a PinPlacemark.
     */
    private PinPlacemark getPinPlacemarkWithId(int id)
    {
        if (BuildConfig.DEBUG)
        {
            DebugFormatter.log(LOG_TAG, "getPinPlacemarkWithId() - trying to retrieve pin with id " + id);
            DebugFormatter.log(LOG_TAG, "getPinPlacemarkWithId() - number of placemarks: " + mPlacemarkCollection.size());
        }

        
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "getPinPlacemarkWithId() - placemark at index " + i + ": " + placemark.toString());
            
            if(placemark.getID() == id)
            {
                return (PinPlacemark)placemark;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the total number of pins in the layer.
     */
    public int getPinCount()
    {
        return mPlacemarkCollection.size();
    }
    
    /**
     * Returns the Pin object held by the placemark, or null when the ID is unknown.
     */
    public Pin getPin(int pinID)
    {
        
        if (BuildConfig.DEBUG)
            DebugFormatter.log(LOG_TAG, "getPin() - trying to retrieve pin with id " + pinID);
        
        PinPlacemark pinPlacemark = getPinPlacemarkWithId(pinID);

        if (pinPlacemark != null)
        {
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "getPin() - Returning pin:  " + pinPlacemark.getPin().toString());
            
            return pinPlacemark.getPin();
        }
        
        return null;
    }
    
    /** 
     * Returns the pin ID of the next pin based on a sequence of pin IDs.
     * If -1 is passed to the method as parameter, the method will return the ID of the first pin.
     * If there are no pins in the layer, it returns -1.
     * If the PinID does not correspond to a pin, it returns -1.
     * If the PinID does corresponds to a pin, the ID of the next pin is returned.
     * If the PinID corresponds to the last pin, it returns -1.
     */
    public int getNextPin(int pinID)
    {
        boolean foundPin = false;
        
        int size = mPlacemarkCollection.size();

        if (size == 0)
        {
            return -1;
        }
        else if (pinID == -1)
        {
            Placemark placemark = mPlacemarkCollection.getAt(0);
            return placemark.getID();
        }

        for (int i=0; i < size; i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            // The flag is set on the match, so the following iteration returns the next pin's ID.
            // A match at the last index falls out of the loop and returns -1.
            if (foundPin)
            {
                return placemark.getID();
            }

            if (placemark.getID() == pinID)
            {
                foundPin = true;
            }
        }

        // if it's the last pin
        return -1;
    }

    /** 
     * Returns the pin ID of the previous pin based on a sequence of pin IDs.
     * If -1 is passed to the method as parameter, the method will return the ID of the last pin.
     * If there are no pins in the layer, it returns -1.
     * If the PinID does not correspond to a pin, it returns -1.
     * If the PinID does corresponds to a pin, the ID of the previous pin is returned.
     * If the PinID corresponds to the first pin, it returns -1.
     */    
    public int getPrevPin(int pinID)
    {
        boolean foundPin = false;
        
        int size = mPlacemarkCollection.size();

        if (size == 0)
        {
            return -1;
        }
        else if (pinID == -1)
        {
            Placemark placemark = mPlacemarkCollection.getAt(size - 1);
            return placemark.getID();
        }

        // Mirror of getNextPin, scanning from the end, so a match at index 0 returns -1.
        for (int i=size-1; i >= 0; i--)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            if (foundPin)
            {
                return placemark.getID();
            }

            if (placemark.getID() == pinID)
            {
                foundPin = true;
            }
        }

        // if it's the first pin
        return -1;
    }
    
    /**
     * Clears selection on this layer only and redraws it. Selection methods go through the owner
     * to clear every layer.
     */
    protected void unselectAllPins()
    {
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            placemark.setSelected(false);            
        }
        invalidate(this, getScreenRectangle());
    }
    
    protected Pin getSelectedPin()
    {
        int pinID = getSelectedPinID();
        
        if (pinID == -1)
            return null;
        
        return getPin(pinID);
    }
    
    /**
     * Returns the first selected pin's ID, or -1. Selection methods keep at most one pin selected.
     */
    protected int getSelectedPinID()
    {
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            Placemark placemark = mPlacemarkCollection.getAt(i);
            if (placemark.isSelected())
            {
                return placemark.mID;
            }
        }
        
        return -1;            
    }
    
    /**
     * Grows the bitmap rectangle by the tolerance on every side. With a tolerance of 30, a bitmap
     * at left 100, top 200, width 40, height 60 becomes left 70, top 170, width 100, height 120.
     */
    private Rectangle getPinBoundingRectWithTolerance(PinPlacemark ppm)
    {
        Rectangle rect =  ppm.getBitmapDimensions(this);

        rect.setTop(rect.getTop() - mSelectionTolerance);
        rect.setLeft(rect.getLeft() - mSelectionTolerance);
        rect.setHeight(rect.getHeight() + (mSelectionTolerance * 2));
        rect.setWidth(rect.getWidth() + (mSelectionTolerance * 2));

        return rect;
    }
    
    private boolean isPinAtLocation(PinPlacemark placemark, int x, int y)
    {
        Rectangle rect = getPinBoundingRectWithTolerance(placemark);
        
        if (rect.isPointInRectangle(x,y))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * True only when a pin with this ID exists and the point lies inside its widened rectangle. An
     * ID that matches no pin gives false.
     */
    private boolean isPinAtLocation(int pinID, int x, int y)
    {
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(placemark.getID() == pinID && isPinAtLocation(placemark, x, y))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the first pin in list order whose widened rectangle contains the point, not the
     * closest one.
     */
    public int getFirstPinAtLocation(int x, int y)
    {
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            if(isPinAtLocation(placemark, x, y))
            {
                return placemark.getID();
            } 
        }
        
        return -1;
    }
    
    /**
     * Cycles through overlapping pins at one point. If the current pin is not at the point, the
     * first pin there is returned. Otherwise the next pin after it in list order that also covers
     * the point is returned, or -1 at the end, without wrapping.
     */
    public int getNextPinAtLocation(int currentPinID, int x, int y)
    {
        if (!isPinAtLocation(currentPinID, x, y))
        {
            return getFirstPinAtLocation(x, y);
        }

        boolean foundPin = false;
        for (int i = 0; i < mPlacemarkCollection.size(); ++i)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);

            if (placemark.getID() == currentPinID)
            {
                foundPin = true;
            }
            else
            {
                if (foundPin)
                {
                    if (isPinAtLocation(placemark, x, y))
                    {
                        return placemark.getID();
                    }
                }
            }
        }

        // We scanned to the end of the pin list without finding another pin.
        return -1;
    }
    
    /**
     * Feeds the raw down event through the same state machine as onTouchEvent.
     */
    public boolean onDown(MotionEvent e)
    {
        GestureHandler.dumpEvent(e, LOG_TAG);
        return handleTouchEvent(new TouchEvent(e));
    }

    /**
     * Creates a selected pin of type 4 at the screen point and starts its reverse geocoding.
     * Returns its ID. For a user drop, the listener's onPinDropEvent can claim the event first, in
     * which case nothing is added and -1 is returned.
     */
    public int dropPin(int x, int y, boolean byAPI)
    {
        int pinID = -1;
        double[] latlon = new double[2];
        MapTransform mapTransform = getMapTransform();
        mapTransform.screenPixelToLatLon(x, y, latlon);
        
        MapLocation mapLocation = new MapLocation();
        mapLocation.setLatLon(latlon[0], latlon[1]);
        boolean handled = false;
        if (!byAPI)
        {
            handled = getOwner().getMapEventListener().onPinDropEvent(x, y);
        }
        if (!handled)
        {
            // The previous dropped pin is removed first. Under a custom tile source, removePin
            // refuses and addPin returns -1 outside automatic extraction.
            if(mDropPinID != -1)
            {
                removePin(mDropPinID);
            }
            
            Place place = new Place(null, mapLocation);
            
            // Marks the pin as a drop pin, which lets it be dragged without permission and makes a
            // finished drag start reverse geocoding again.
            Pin pin = new Pin(4, place, true);
            
            pinID = addPin(pin, true, false, !byAPI);
            mDropPinID = pinID;
            
            pin.setPOILayer(mPOILayer);

            PinPlacemark ph = getPinPlacemarkWithId(pinID);
            
            // zoom is true here, so the map only shifts to fit the pin's screen area and does not
            // recenter on it.
            repositionToShowPin(ph, true, !byAPI);
            
            startPinReverseGeocode(pinID);
            
            getOwner().getMapEventListener().onPinDroppedEvent(pinID);
        }
        return pinID;
    }

    /**
     * Returns a pin whose actual image contains the point as soon as one is found. Otherwise it
     * returns the pin whose widened rectangle contains the point with the smallest Manhattan
     * distance from the rectangle's center, or -1.
     */
    private int getClosestPin(int x, int y)
    {
        int pinID = -1;
        // Only distances below 129 pixels can be chosen. Equal distances keep the earlier pin.
        int minDist = 129;
        
        for (int i=0; i < mPlacemarkCollection.size(); i++)
        {
            PinPlacemark placemark = (PinPlacemark)mPlacemarkCollection.getAt(i);
            
            /* both the image and "bitmap" bound should be checked */
            Rectangle pinPixelDimensions = new Rectangle();
            double latitude = placemark.getLatitude();
            double longitude = placemark.getLongitude();
            Pin currentPin = placemark.getPin();
            PinImage pinImage = currentPin.getPinImage();
            
            int[] mapPixel = new int[2];
            getMapTransform().latLonToScreenPixel(latitude, longitude, mapPixel);
            
            // The image rectangle is placed so that the image's tip lies on the pin's screen
            // point.
            pinPixelDimensions.setLeft(mapPixel[0] - pinImage.getTipX());
            pinPixelDimensions.setWidth(pinImage.getImage().getWidth());
            pinPixelDimensions.setTop(mapPixel[1] - pinImage.getTipY());
            pinPixelDimensions.setHeight(pinImage.getImage().getHeight());
            if (pinPixelDimensions.isPointInRectangle(x,y))
            {
                return placemark.getID();
            }
            
            
            Rectangle rect = getPinBoundingRectWithTolerance(placemark);
            int centerX = rect.getLeft() + (rect.getWidth() / 2);
            int centerY = rect.getTop() + (rect.getHeight() / 2);

            if (rect.isPointInRectangle(x,y))
            {
                int dx = Math.abs(centerX - x);
                int dy = Math.abs(centerY - y);
                // Manhattan distance from the center. For example, the center at (100, 200) and a
                // touch at (110, 185) give 10 + 15 = 25.
                int dist = dx + dy;
                if (dist < minDist)
                {
                    minDist = dist;
                    pinID = placemark.getID();
                }
            }
        }
        
        return pinID;
    }
        
    /**
     * Classifies a down event in priority order: inside the selected pin's bubble, on the selected
     * pin itself, or near any pin. Each case records state for the following move, long press and
     * up events. Returns false when nothing was hit, leaving the event to other handlers.
     */
    private boolean handleDownEvent(MotionEvent e)
    {
        int x = (int)e.getX();
        int y = (int)e.getY();
        
        /* Determine if we are hitting the info bubble */
        
        int selectedPinID = getSelectedPinID();

        if (selectedPinID != -1)
        {
            PinPlacemark ph = getPinPlacemarkWithId(selectedPinID);

            if (ph != null)
            {
                Rectangle rect = new Rectangle();
                ph.getBubbleScreenDimensions(this, rect);
                // A hit in the bubble enters the bubble state without marking any pin as pressed.
                if (rect.isPointInRectangle(x, y))
                {
                    mPinId = -1;
                    if (BuildConfig.DEBUG)
                        DebugFormatter.log(LOG_TAG, "Click in bubble");

                    mEventState = EVENT_STATE_BUBBLE;

                    return true;
                }
            }
        }

        /* Determine if we're hitting a pin, but only use the selected one. */

        if (isPinAtLocation(selectedPinID, x, y))
        {
            // Only the down pin is recorded. mPinId stays -1 until a long press starts a drag.
            mDownPinId = selectedPinID;
            mPinId = -1;
            mEventState = EVENT_STATE_DOWN_SELECTED;
            mDownLocation[0] = x;
            mDownLocation[1] = y;
            PinPlacemark ph = getPinPlacemarkWithId(mDownPinId);        
            if (ph != null)
            {
                mDownPinBitmapRect = ph.getBitmapDimensions(this);
                /* adding a little tolerance like the UP event */
                int x1 = mDownPinBitmapRect.getLeft() - CLOSEST_BOUNDS;
                int y1 = mDownPinBitmapRect.getTop() - CLOSEST_BOUNDS;
                int x2 = x1 + mDownPinBitmapRect.getWidth() + (CLOSEST_BOUNDS * 2);
                int y2 = y1 + mDownPinBitmapRect.getHeight() + (CLOSEST_BOUNDS * 2);

                // For the selected pin, the region grows by CLOSEST_BOUNDS, 64 pixels, on each
                // side. A bitmap at left 100, top 200, width 40, height 60 gives corners (36, 136)
                // and (204, 324).
                mDownPinBitmapRect.set(x1, y1, x2, y2);
            }

            mLastGestureTime = SystemClock.uptimeMillis();

            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "Using the current selected pin at this location.");
            return true;
        }

        /* Still nothing found.  Find the closest pin within a threshold */

        int closePinID = getClosestPin(x, y);

        // Same recording as for the selected pin, but the hold region grows only by the selection
        // tolerance.
        if (closePinID != -1)
        {
            mDownPinId = closePinID;
            mPinId = -1;
            mEventState = EVENT_STATE_DOWN_SELECTED;
            mDownLocation[0] = (int)e.getX();
            mDownLocation[1] = (int)e.getY();

            PinPlacemark ph = getPinPlacemarkWithId(mDownPinId);
            if (ph != null)
            {
                mDownPinBitmapRect = ph.getBitmapDimensions(this);
                int x1 = mDownPinBitmapRect.getLeft() - mSelectionTolerance;
                int y1 = mDownPinBitmapRect.getTop() - mSelectionTolerance;
                int x2 = x1 + mDownPinBitmapRect.getWidth() + (mSelectionTolerance * 2);
                int y2 = y1 + mDownPinBitmapRect.getHeight() + (mSelectionTolerance * 2);

                mDownPinBitmapRect.set(x1, y1, x2, y2);
            }

            mLastGestureTime = SystemClock.uptimeMillis();

            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "Found a pin at this location.");

            return true;
        }

        return false;
    }
    
    /**
     * Area around the pressed pin, built in handleDownEvent. Moves that stay inside it are
     * consumed, so a slightly shaky press is not passed on as a pan.
     */
    private Rectangle mDownPinBitmapRect = new Rectangle();
    
    private boolean panMap( MotionEvent me )
    {
        return false;
    }
    
    /**
     * Moves the pin during a drag, keeps consuming moves that stay inside the bubble or the
     * pressed pin's hold area, and returns false otherwise so other handlers can pan the map.
     */
    private boolean handleMoveEvent(MotionEvent e)
    {
    	// A press on the current drop pin consumes every move while waiting for a long press,
    	// whatever the finger's position.
    	if ((mEventState == EVENT_STATE_DOWN_SELECTED) && (mDownPinId == mDropPinID) )
    	{
    		return true;
    	}
    	
    	int x = (int)e.getX();
        int y = (int)e.getY();
        
        if (mEventState == EVENT_STATE_MOVING)
        {
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "Moving the pin.");
            
            if ( panMap(e) )
            {
                return true;
            }
            
            // The stored pin follows the finger directly, and the drag placemark is moved to the
            // same point. draw shows only the latter during the drag.
            double[] latlon = new double[2];
            getMapTransform().screenPixelToLatLon(x, y, latlon);
            
            movePinToLatLon(mPinId, latlon);
            moveDragPinToScreenXY(x, y);

            invalidate(this, getScreenRectangle());
            
            return true;
        }
        else if (mEventState == EVENT_STATE_BUBBLE)
        {
            
            // Moves are consumed while they stay inside the selected pin's bubble. Once outside,
            // they fall through to return false.
            int selectedPinID = getSelectedPinID();
            if (selectedPinID != -1)
            {
                PinPlacemark ph = getPinPlacemarkWithId(selectedPinID);
                
                if (ph != null)
                {
                    Rectangle rect = new Rectangle();
                    ph.getBubbleScreenDimensions(this, rect);
                    if (rect.isPointInRectangle(x, y))
                    {
                        mPinId = -1;
                        if (BuildConfig.DEBUG)
                            DebugFormatter.log(LOG_TAG, "handleMoveEvent() - Inside the bubble.");
                        
                        mEventState = EVENT_STATE_BUBBLE;
                        
                        return true;
                    }
                }
            }
        }
        else
        {
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "handleMoveEvent() - not in EVENT_STATE_MOVING");
            
            long curTime = SystemClock.uptimeMillis();
            int elapsedTime = (int)(curTime - mLastGestureTime);
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "handleMoveEvent() - elapsed time: " + Integer.toString(elapsedTime));
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "handleMoveEvent() - long press timeout: " + Integer.toString(mLongPressTimeout));
            
            // Outside the hold area, this layer gives up the move. The state is not changed here.
            if (mDownPinBitmapRect.isPointInRectangle(x,y))
            {
                return true;
            }
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "handleMoveEvent() - OUTSIDE THE BITMAP REGION");
        }
        
        return false;
    }

    /**
     * Ends a drag. It asks the listener whether the new position is accepted, moves the pin there
     * or back to its saved location, re-sorts, and shifts the map if the bubble ended up off
     * screen. Any active state consumes the event except the bubble state. Every path leaves the
     * state idle.
     */
    private boolean handleUpEvent(MotionEvent e)
    {
        boolean handled = false;
        
        // Any state above idle means this layer owned the gesture.
        if (mEventState > EVENT_STATE_IDLE) {
            handled = true;
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "Up event occurred.");
        }
        
        if (mEventState == EVENT_STATE_MOVING && mPinId != -1)
        {
            boolean bAllowed = true;
            
            PinPlacemark pinplacemark = getPinPlacemarkWithId(mPinId);
            
            if (pinplacemark == null)
            {
                mEventState = EVENT_STATE_IDLE;
                resetEventState();
                invalidate(this, getScreenRectangle());
                return true;
            }
            
            Pin pin = pinplacemark.getPin();
            double[] latlon = new double[2];
            // The release point is shifted by PIN_DRAG_Y_OFFSET. A finger lifted at y 500 places
            // the pin at the location under y 440, where the drag placemark was drawn.
            getMapTransform().screenPixelToLatLon((int)e.getX(), (int)e.getY() + PIN_DRAG_Y_OFFSET, latlon);
            
            bAllowed = getOwner().getMapEventListener().onPinDragEnd(mPinId, new Coordinates(latlon[0], latlon[1]));
                
            // Drop pins are never sent back. The listener's answer only decides whether other pins
            // return to mOriginalLocation.
            if (!bAllowed && !pin.isDropPin())
            {
                if (BuildConfig.DEBUG)
                    DebugFormatter.log(LOG_TAG, "Moving the pin to the original location"
                        + " at x: " + Double.toString(mOriginalLocation[0])
                        + " y: " + Double.toString(mOriginalLocation[1]));
                movePinToLatLon(mPinId, mOriginalLocation);
            }
            else
            {
                if (BuildConfig.DEBUG)
                    DebugFormatter.log(LOG_TAG, "Dropping the pin at x: " + Integer.toString((int)e.getX())
                        + " y: " + Integer.toString((int)e.getY()));
                movePinToLatLon(mPinId, latlon);
            }
            
            // A moved drop pin starts a new address lookup for its new location.
            if(pin.isDropPin())
            {
                pinplacemark.setPinReverseGeocode(this);
            }
            
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "Done moving the pin.");

            mEventState = EVENT_STATE_IDLE;
            // Re-sorts after the move, so draw order through getSortedAt reflects the pin's new
            // position.
            mPlacemarkCollection.updateSortedList();
            
            /* check if the bubble is outside of the window */
            Rectangle bubbleRect = new Rectangle();
            pinplacemark.getBubbleScreenDimensions(this, bubbleRect);
            
            int xOffset = 0;
            int yOffset = 0;
            
            if (bubbleRect.getTop() < 0)
                yOffset = bubbleRect.getTop();
            
            Rectangle screenRect = getScreenRectangle();
            
            // Unlike repositionToShowPin, no extra margin is added. A bubble spanning x 400 to 500
            // on a 480-pixel screen shifts the map by 20.
            if (bubbleRect.getLeft() < 0)
                xOffset = bubbleRect.getLeft();
            else if (bubbleRect.getLeft() + bubbleRect.getWidth() > screenRect.getWidth())
                xOffset = bubbleRect.getLeft() + bubbleRect.getWidth() - screenRect.getWidth();
            
            if (xOffset != 0 || yOffset != 0) 
                moveCenter(xOffset, yOffset, false, false);
            
            invalidate(this, getScreenRectangle());
            
        } else if (mEventState == EVENT_STATE_BUBBLE) {
            // Releasing in the bubble is not consumed, so the up event can still reach other
            // handlers.
            handled = false;
        }
        
        resetEventState();
        
        return handled;
    }
    
    /**
     * Any gesture in progress is abandoned without moving a pin back. Only cancelPinDrag restores
     * the saved location.
     */
    private boolean handleCancelEvent(MotionEvent e)
    {
        boolean handled = false;
        
        if (mEventState > EVENT_STATE_IDLE) {
            handled = true;
        }
        
        resetEventState();
        
        return handled;
    }
    
    private void resetEventState()
    {
        mPinId = -1;
        mDownPinId = -1;
        mEventState = EVENT_STATE_IDLE;
    }
    
    /**
     * Dispatches on the full action value, so events whose action carries a pointer index fall to
     * the default branch and are not handled.
     */
    private boolean handleTouchEvent(TouchEvent event)
    {
        boolean handled = false;
        MotionEvent e = event.getMotionEvent();
        int action = e.getAction();
        
        switch (action)
        {
          case MotionEvent.ACTION_DOWN:
            handled = handleDownEvent(e);
            break;
          case MotionEvent.ACTION_MOVE:
            handled = handleMoveEvent(e);
            break;
          case MotionEvent.ACTION_UP:
            handled = handleUpEvent(e);
            break;
          case MotionEvent.ACTION_CANCEL:
            handled = handleCancelEvent(e);
            break;
          default:
            break;
        }
        
        return handled;
    }
    
    public boolean onTouchEvent(TouchEvent event)
    {
        GestureHandler.dumpEvent(event.getMotionEvent(), LOG_TAG + " - onTouchEvent()");
        return handleTouchEvent(event);
    }

    
    /**
     * Consumes double taps inside the selected pin's bubble, so they do not reach other handlers.
     */
    public boolean onDoubleTap(MotionEvent ev)
    {
        int[] pixelLocation = new int[2];
        pixelLocation[0] = (int) ev.getX();
        pixelLocation[1] = (int) ev.getY();
        
        if (isTapInsideBubble(pixelLocation[0], pixelLocation[1]))
        {
            return true;
        }

        return false;
    }
    
    
    
    /**
     * On a pressed pin, starts a drag when the listener allows it or the pin is a drop pin, and
     * otherwise ends the press. On empty map, drops a new pin if this layer allows it.
     */
    public boolean onLongPress(MotionEvent ev)
    {
        boolean handled = false;
        
        if (BuildConfig.DEBUG)
            GestureHandler.dumpEvent(ev, LOG_TAG + " - onLongPress()"); 
        
        if (mEventState == EVENT_STATE_DOWN_SELECTED)
        {
            PinPlacemark pinplacemark = getPinPlacemarkWithId(mDownPinId);
            
            if (pinplacemark == null) {
                return false;
            }
            Pin pin = pinplacemark.getPin();
            if (pin == null) {
                return false;
            }
            // The listener is asked even for drop pins, although its answer does not stop them
            // from being dragged.
            boolean bAllowed = getOwner().getMapEventListener().onPinDragRequest(mDownPinId);
            boolean bDropPin = pin.isDropPin();

            // Enters the moving state, copies the pressed pin into mPinId, and moves both the pin
            // and the drag placemark to the finger, without the y offset.
            if (bAllowed || bDropPin)
            {
                mPinId = mDownPinId;
                handled = true;
                mEventState = EVENT_STATE_MOVING;
                double[] latlon = new double[2];
                getMapTransform().screenPixelToLatLon((int)ev.getX(), (int)ev.getY(), latlon);
                movePinToLatLon(mPinId, latlon);
                moveDragPinToScreenXY((int)ev.getX(), (int)ev.getY());

                // tell the map to draw the pin being dragged
                invalidate(this, getScreenRectangle());
    
                if (BuildConfig.DEBUG)
                    DebugFormatter.log(LOG_TAG, "onLongPress event occurred. Moving the pin!");
            }
            else
            {
                // A refused drag returns to idle, so later moves are no longer held for this pin.
                resetEventState();
                
                if (BuildConfig.DEBUG)
                    DebugFormatter.log(LOG_TAG, "onLongPress event occurred. Movement is NOT ALLOWED on this pin.");
            }
        }
        else
        {

            // Reached in idle, bubble or moving states. Traffic layers and layers other than the
            // standard pin layer never drop pins.
            if (!isTrafficIncidentLayer && mAllowDropPin)
            {
                dropPin((int)ev.getX(), (int)ev.getY(), false);
                handled = true;
            }
            
        }
        
        return handled;
    }
    
    public boolean onShowPress(MotionEvent ev)
    {
        boolean handled = false;
        
        GestureHandler.dumpEvent(ev, LOG_TAG + " - onShowPress()");
        
        // Consumes the press feedback while an interaction is in progress, so layers below do not
        // react to it.
        if (mEventState > EVENT_STATE_IDLE)
        {
            /* need to return true so layers lower don't handle this event */
            handled = true;
            DebugFormatter.log(LOG_TAG, "onShowPress event occurred.");
        }
        
        return handled;
    }
    
    /**
     * During a drag, moves the pin by the scroll distance from its current screen position, not to
     * the finger's absolute position. In other states the scroll is not consumed, so the map can
     * pan.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean handled = false;
        
        GestureHandler.dumpEvent(e1, LOG_TAG + " - onScroll(e1)"); 
        GestureHandler.dumpEvent(e2, LOG_TAG + " - onScroll(e2)");         
        
        if (mEventState == EVENT_STATE_MOVING)
        {
            PinPlacemark pinplacemark = getPinPlacemarkWithId(mDownPinId);
            
            if (pinplacemark == null) {
                return false;
            }
            Pin pin = pinplacemark.getPin();
            if (pin == null) {
                return false;
            }
            
            int[] mapPixel = new int[2];
            
            getMapTransform().latLonToScreenPixel(pinplacemark.getLatitude(), pinplacemark.getLongitude(), mapPixel);

            // Scroll distances are previous minus current positions, so subtracting them moves the
            // pin with the finger. A pin at (200, 300) with distances 5 and −10 goes to (195,
            // 310), truncated to int.
            mapPixel[0] -= distanceX;
            mapPixel[1] -= distanceY;
            double[] latlon = new double[2];
            getMapTransform().screenPixelToLatLon(mapPixel[0], mapPixel[1], latlon);
            movePinToLatLon(mPinId, latlon);
            moveDragPinToScreenXY(mapPixel[0], mapPixel[1]);
            invalidate(this, getScreenRectangle());
            handled = true;
        }
        else
        {
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "--------------------- SCROLL EVENT NOT HANDLED ---------------");
            
            handled = false;
        }
        
        return handled;
    }
    
    /**
     * Tests the point against the bubble of the selected pin. When getBubbleScreenDimensions
     * returns false, only the upper three quarters of the rectangle count; for example, a height
     * of 80 becomes 60.
     */
    protected boolean isTapInsideBubble(int x, int y)
    {
       
        int pinIDOfSelected = getSelectedPinID();
        
        if (pinIDOfSelected == -1)
            return false;
        
        PinPlacemark placemark = getPinPlacemarkWithId(pinIDOfSelected);
        
        if (placemark != null)
        {
            Rectangle rect = new Rectangle();
            
            if (placemark.getBubbleScreenDimensions(this, rect) == false)
                rect.setHeight(rect.getHeight()*3/4);
            
            if (rect.isPointInRectangle(x,y))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * A tap in the bubble reports the selected pin, or on traffic layers its incident, to the
     * listener. A tap anywhere else resets the touch state.
     */
    public void handleTapInBubble(int x, int y)
    {
       
        if (isTapInsideBubble(x, y))
        {
            int pinIDOfSelected = getSelectedPinID();
            mPinId = -1;
            if (BuildConfig.DEBUG)
                DebugFormatter.log(LOG_TAG, "onSingleTapConfirmed() - Click in bubble");
            
            if (isTrafficIncidentLayer == false)
            {
                getOwner().getMapEventListener().onPinTouched(pinIDOfSelected, true);
            }
            else
            {
                // On traffic layers the selected pin is cast to TrafficIncidentPin, so every pin
                // there must be of that type.
                getOwner().getMapEventListener().onPinTrafficBubbleTouched(
                        new TrafficIncident(((TrafficIncidentPin)getPin(pinIDOfSelected)).getTrafficIncidentPlace()));
            }
            
        }   
        else
        {
            resetEventState();
        }
        
    }
    
    /**
     * Treats the end of a fling like lifting the finger, so a dragged pin is dropped or sent back
     * as in handleUpEvent, using the fling's last event.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // handle up event so the pin gets reset.
        
        if (BuildConfig.DEBUG)
            DebugFormatter.log(LOG_TAG, "onFling - handling up event.");
        
        return handleUpEvent(e2);
    }
    
    public boolean wantUIEvents()
    {
    	// we only get tile layer ui events when the layer is visible
        return isVisible();
    }
    
    /**
     * Hides cached automatic pins for tiles that are no longer in the visible tile list at that
     * list's zoom.
     */
    public void removeUnneededPinsFromMap(Vector<TileEntry> tileEntries)
    {
        getPinInfoManager().syncPinsWithTileEntries(tileEntries);
    }

    /**
     * Does nothing without a POI tile layer. Otherwise it forgets all cached tile pins and then
     * removes every placemark, including pins added through the public API.
     */
    public void flushAutomaticPins()
    {
        if (mPOITileLayer != null)
        {
            getPinInfoManager().flushCache();
            removeAllPinsInternal();
        }
    }
    
}
