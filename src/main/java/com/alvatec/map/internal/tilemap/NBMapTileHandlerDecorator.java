/*
 * Wraps a delegate MapTileHandler so that tile requests run one at a time on a background worker,
 * with duplicate suppression, delayed retries and a stop after a rate-limit error. startRequest
 * queues a job that drops tiles already pending unless they are flagged for retry, sends the rest
 * to the delegate and delivers the results through onMapTile. The delegate's callbacks arrive
 * through the listener built by newNBMapTileRequestListener and are passed on to the outer
 * listener with this decorator as the handler. Errors go through onRequestError: a no-content tile
 * becomes an empty result, a rate-limit error blocks all later requests, and other tile errors are
 * retried after a delay up to a limit. The worker, the delegate callbacks and the retry timers all
 * share the pending map, and destroy nulls the fields, so callbacks test mOuter or a local copy
 * first.
 */
package com.alvatec.map.internal.tilemap;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileHandler;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileListener;
import com.navbuilder.nb.maptile.MapTileParameters;
import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

public class NBMapTileHandlerDecorator extends MapTileHandler {
    /**
     * Set to this in the constructor; destroy sets it to null, and callbacks and retry timers test
     * it to detect that the object has been destroyed.
     */
    private NBMapTileHandlerDecorator mOuter;
    private TileLayer mTileLayer;
    /**
     * Maps a tile's map key to the number of retries made for it. A key is present from when the
     * tile is queued until a result arrives, its retries run out, or a cancel or timeout clears
     * the map.
     */
    private Hashtable<String, Integer> mPendingMapTile;
    /**
     * Keys of pending tiles that startRequest may send again despite being pending; access to this
     * set is synchronized on this.
     */
    private HashSet<String> mRetryMapTile;
    private MapTileHandler mNBMapTileHandler;
    private MapTileListener mMapTileListener;
    /**
     * Once set by a rate-limit error, startRequest returns at once without queueing; nothing here
     * resets it.
     */
    private boolean mIsRateLimitingError = false;
    /**
     * Every startRequest call returns this vector, because results are delivered through the
     * listener instead.
     */
    private Vector<MapTileInformation> mEmptyVector;
    /**
     * The counter starts at 0 and a retry is allowed while counter+1 <= 2: the first failure (0)
     * retries, the second (1) retries, the third (2) gives up, so a tile gets three attempts.
     */
    private static final int TILE_RETRY_LIMIT = 2;
    /**
     * Delay in milliseconds before a failed tile is requested again.
     */
    private static final int TIMER_WAIT_TIME = 1000;
    private static final String TAG = "NBMapTileHandlerDecorator";
    private ThreadExecutor executor = new ThreadExecutor();
    /**
     * Payload for tiles reported as having no content; all such results share it.
     */
    private byte[] mEmptyByteArray = new byte[0];
    private final NBIContextImpl contextImpl;

    /**
     * Single-worker queue: the inner thread takes runnables in FIFO order and runs them one after
     * another, so request jobs never overlap.
     */
    private static class ThreadExecutor extends Thread {
        private final LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<Runnable>();
        private final Thread thread = new EcecutorThread();
        private boolean isRunning;

        public ThreadExecutor() {
            // The worker starts in the constructor, so jobs queued right after construction are
            // run.
            thread.start();
            isRunning = true;
        }

        public void execute(Runnable command) {
            if (isRunning) {
                // After shutdown, new jobs are dropped without notice.
                runnables.add(command);
            }
        }

        public void cancel() {
            // Drops only jobs not yet taken; a job already running still finishes.
            runnables.clear();
        }

        public void shutdown() {
            if (isRunning) {
                isRunning = false;
                // The interrupt wakes the blocked take() so the loop breaks.
                thread.interrupt();
                this.runnables.clear();
            }
        }

        private class EcecutorThread extends Thread {

            @Override
            public void run() {
                while (!isInterrupted()) {
                    Runnable runnable = null;
                    try {
                        // Blocks until a job is queued; an interrupt while waiting ends the loop.
                        runnable = runnables.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    runnable.run();
                }
            }
        }

    }

    public NBMapTileHandlerDecorator(TileLayer tileLayer,
            MapTileListener listener, NBIContext nbiContext) {

        // The context's internal object must be an NBIContextImpl, or this cast throws
        // ClassCastException.
        contextImpl = (NBIContextImpl) nbiContext.getInternalObject();
        mEmptyVector = new Vector<MapTileInformation>(1);
        mOuter = this;
        mTileLayer = tileLayer;
        mPendingMapTile = new Hashtable<String, Integer>();
        mRetryMapTile = new HashSet<String>();
        mMapTileListener = listener;
        // The delegate reports to the wrapping listener rather than to listener, so every callback
        // passes through this decorator first.
        mNBMapTileHandler = MapTileHandler.getHandler(
                newNBMapTileRequestListener(),
                contextImpl.getHttpConnectionHandler(), contextImpl.getNBContext());
        if (mNBMapTileHandler == null) {
            throw new RuntimeException("MapTileHandler returned null!!!");
        }
    }

    /**
     * destroy the object
     */
    public void destroy() {
        // Nulling mOuter first makes in-flight callbacks and retry timers see the destruction
        // before the other fields are cleared.
        mOuter = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (mNBMapTileHandler != null) {
            mNBMapTileHandler.cancelRequest();
            mNBMapTileHandler.clear(false);
            mNBMapTileHandler = null;
        }
        mMapTileListener = null;
        mPendingMapTile = null;
        mRetryMapTile = null;
        mEmptyVector = null;
        mTileLayer = null;
    }

    /**
     * free some memory
     */
    public void onLowMemory() {
        /*
         * Let the NB API do trimingSize
         */
        if (mNBMapTileHandler != null) {
            mNBMapTileHandler.clear(false);
        }
    }

    public void clear(boolean clearPersistant) {
        if (mNBMapTileHandler != null) {
            mNBMapTileHandler.clear(clearPersistant);
        }
    }

    public Object getTile(MapTile mapTile) {
        Object obj = null;
        if (mNBMapTileHandler != null) {
            obj = mNBMapTileHandler.getTile(mapTile);
        }
        return obj;
    }

    public void putTile(MapTile mapTile, Object mapTileImage) {
        mNBMapTileHandler.putTile(mapTile, mapTileImage);
    }
    
    public void resetUrl(){
      
    }

    public boolean removeTile(MapTile mapTile) {
        boolean ret = false;
        if (mNBMapTileHandler != null) {
            ret = mNBMapTileHandler.removeTile(mapTile);
        }
        return ret;
    }

    public MapTileInformation getSingleTileSynchronous(
            MapTileParameters parameters) {
        MapTileInformation mti = null;
        // A local copy keeps this call working if destroy nulls the field on another thread.
        MapTileHandler nbMapTileHandler = mNBMapTileHandler;

        if (nbMapTileHandler != null) {
            // Actually a synchronous call.
            try {
                // Runs on the caller's thread and bypasses the queue, the pending map and the
                // retry logic; only the first result is returned, and an NBException yields null.
                Vector<MapTileInformation> v = nbMapTileHandler
                        .startRequest(parameters);
                if (v != null && v.size() > 0) {
                    mti = v.elementAt(0);
                }
            } catch (NBException e) {
                e.printStackTrace();
            }
        }
        
        return mti;
    }

    @Override
    public Vector<MapTileInformation> startRequest(
                final MapTileParameters parameters) throws NBException {
        // While rate limited, nothing is queued and callers get no tiles.
        if (mIsRateLimitingError) {
            // it is safe to return the same vector
            return mEmptyVector;
        }
        
        // The request runs later on the worker thread; the caller gets mEmptyVector at once.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Destroy can be called from different threads
                MapTileHandler nbMapTileHandler = mNBMapTileHandler;
                
                if (nbMapTileHandler == null) {
                    return;
                }

                Hashtable<String, Integer> pendingMapTile = mPendingMapTile;
                MapTileParameters params = new MapTileParameters();
                Vector<MapTile> mTiles = parameters.getRequestTiles();
                
                for (MapTile mapTile : mTiles) {
                    // Example: with A pending and flagged for retry, B pending but not flagged,
                    // and C new, A is sent and unflagged, B is skipped, and C is sent and stored
                    // with a count of 0.
                    if (!pendingMapTile.containsKey(mapTile.getMapKey())) {
                        params.addRequestTile(mapTile);
                        pendingMapTile.put(mapTile.getMapKey(), 0);
                    } else {
                        synchronized (NBMapTileHandlerDecorator.this) {
                            if (mRetryMapTile.contains(mapTile.getMapKey())) {
                                params.addRequestTile(mapTile);
                                mRetryMapTile.remove(mapTile.getMapKey());
                            }
                        }
                    }
                }
                
                // Every tile was already pending, so there is nothing to send.
                if(params.getRequestTiles().size() == 0) return;

                try {
                    // Tiles the delegate returns at once in the vector are delivered here; the
                    // others arrive later through the listener's onMapTile.
                    Vector<MapTileInformation> v = nbMapTileHandler.startRequest(params);
                    if(v.size() > 0){
                        for (MapTileInformation mti : v) {                            
                            DebugFormatter.log("NBMapTileHandlerDecorator.fromCache", mti);
                            
                            // An empty map-type result is requested again on its own and not
                            // delivered; the vector returned by that request is ignored, so the
                            // tile stays pending until a listener callback or an error arrives.
                            if (mti.getTile().length == 0 && mti.getMapTile().getType().equalsIgnoreCase(TileMapConstant.TILE_TYPE_MAP)) {
                                MapTileParameters singalParams = new MapTileParameters();
                                singalParams.addRequestTile(mti.getMapTile());
                                nbMapTileHandler.startRequest(singalParams);
                                continue;
                            }
                            onMapTile(mti, mOuter);
                        }
                    }
                } catch (NBException e) {
                    // A delegate error thrown here goes through the same handling as errors
                    // reported through the listener.
                    onRequestError(e, mOuter);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        
        return mEmptyVector;
    }

    public void cancelRequest() {
        executor.cancel();
        // Clearing the pending map lets later requests fetch those tiles again.
        mPendingMapTile.clear();
        DebugFormatter.log("NBMapTileHandlerDecorator.cancelRequst", mPendingMapTile.keys());
        synchronized (this) {
            mRetryMapTile.clear();
        }
        if (mNBMapTileHandler != null) {
            mNBMapTileHandler.cancelRequest();
        }
    }

    public boolean isRequestInProgress() {
        boolean progress = false;
        if (mNBMapTileHandler != null) {
            progress = mNBMapTileHandler.isRequestInProgress();
        }
        return progress;
    }

    protected void onMapTile(final MapTileInformation mapTileInformation,
            final MapTileHandler nbMapTileHandler) {

        DebugFormatter.log("NBMapTileHandlerDecorator.onMapTile",
                mapTileInformation);

        // Removing the key ends duplicate suppression and drops the retry count, so a later
        // request fetches the tile afresh.
        mPendingMapTile.remove(mapTileInformation.getMapTile().getMapKey());
        mMapTileListener.onMapTile(mapTileInformation, nbMapTileHandler);
    }

    public void onRequestError(final NBException exception, NBHandler handler) {
        // A no-content error becomes an empty tile result; all other errors go to the rate-limit
        // and retry handling.
        if (!handleIfNoContent(exception)) {
            handleRequestError(exception);
        }
    }

    private boolean handleIfNoContent(NBException exception) {
        boolean handled = false;

        // The custom data must be the failing MapTile or null; any other type makes this cast
        // throw.
        MapTile mt = (MapTile) exception.getCustomData();
        DebugFormatter.log("NBMapTileHandlerDecorator.onRequestError",
                exception);
        if (mt != null) {
            DebugFormatter.log(
                    "NBMapTileHandlerDecorator.onRequestError,error=,maptile=",
                    mt);
            int errorCode = exception.getErrorCode();
            // no content for the requested tile
            if (errorCode == 5204) {
                // Delivering an empty byte array gives the listener a result and also removes the
                // pending entry.
                MapTileInformation mti = new MapTileInformation(mt,
                        mEmptyByteArray);
                DebugFormatter.log(
                        "NBMapTileHandlerDecorator.handleIfNoContent", mti);

                onMapTile(mti, mOuter);
                handled = true;
            }
        }
        return handled;
    }

    public void handleRequestError(NBException exception) {
        // query rate exceeded
        if (exception.getErrorCode() == 4026) {
            // Only the first rate-limit error cancels the requests and notifies the context; later
            // ones are ignored.
            if (!mIsRateLimitingError) {
                mIsRateLimitingError = true;
                // cancelRequest empties the job queue, the pending map and the retry set, and
                // cancels the delegate.
                mOuter.cancelRequest();
                contextImpl.onRateLimitingError(exception);
            }
            return;
        }

        MapTile returnedtile = (MapTile) exception.getCustomData();
        // Errors for tiles that are no longer pending, such as after a cancel, are ignored.
        if (returnedtile != null
                && mPendingMapTile.containsKey(returnedtile.getMapKey())) {
            final Integer val = mPendingMapTile.get(returnedtile.getMapKey());
            if (val == null) {
                DebugFormatter.log(
                        "NBMapTileHandlerDecoratoronRequestError.val is null maptile=",
                        returnedtile);
                return;
            }

            DebugFormatter.log(
                    "NBMapTileHandlerDecoratoronRequestError.val is "
                            + val.intValue() + " maptile=", returnedtile);
            // The count is raised and the tile is flagged before the timer starts; without the
            // flag, startRequest would skip the tile as a duplicate.
            if (this.needRetryOnError(returnedtile)) {
                final MapTileParameters mtp = new MapTileParameters();
                mtp.addRequestTile(returnedtile);
                mPendingMapTile.put(returnedtile.getMapKey(),
                        new Integer(val.intValue() + 1));
                // Client need retry the failed tile
                synchronized (this) {
                    mRetryMapTile.add(returnedtile.getMapKey());
                }

                DebugFormatter.log(TAG,
                        "retry request " + "maptile=" + returnedtile.getMapKey());
                // Each retry gets its own Timer, and the task cancels it so the timer thread ends
                // after one run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        try {
                            // destroy can be called from another thread
                            if (mOuter != null) {
                                // The retry goes through startRequest, so if a rate-limit error
                                // was recorded in the meantime, nothing is queued.
                                mOuter.startRequest(mtp);
                            }
                        } catch (NBException e) {
                            e.printStackTrace();
                        }

                    }
                }, TIMER_WAIT_TIME);
            } else {
                // Retries are used up: dropping the key lets a future request start again with a
                // count of 0.
                mPendingMapTile.remove(returnedtile.getMapKey());
            }
        }
    }

    /**
     * A tile without a count is always retried; otherwise the TILE_RETRY_LIMIT check decides.
     */
    private boolean needRetryOnError(final MapTile tilewitherror) {
        Integer counter = mPendingMapTile.get(tilewitherror.getMapKey());
        if (counter == null) {
            return true;
        } else if (counter.intValue() + 1 > TILE_RETRY_LIMIT) {
            return false;
        }
        return true;
    }

    /**
     * Return a MapTileListener which incorporates the provided listeners
     */
    private MapTileListener newNBMapTileRequestListener() {
        // Each callback passes mOuter as the handler, so the outer listener sees the decorator,
        // not the delegate.
        return new MapTileListener() {
            public void onRequestCancelled(NBHandler handler) {
                if (mMapTileListener != null) {
                    mMapTileListener.onRequestCancelled(mOuter);
                }

            }

            public void onRequestComplete(NBHandler handler) {
                if (mMapTileListener != null) {
                    mMapTileListener.onRequestComplete(mOuter);
                }
            }

            public void onRequestProgress(int pct, NBHandler handler) {
                if (mMapTileListener != null) {
                    mMapTileListener.onRequestProgress(pct, mOuter);
                }
            }

            public void onRequestStart(NBHandler handler) {
                if (mMapTileListener != null) {
                    mMapTileListener.onRequestStart(mOuter);
                }
            }

            public void onRequestTimedOut(NBHandler handler) {
                if (mOuter != null) {
                    // the timeout names no tile: forget the pending ones, so that later requests fetch them again
                    mPendingMapTile.clear();
                    // The timeout is handled like a delegate error.
                    mOuter.onRequestError(new NBException(2002), handler);
                }
            }

            public void onMapTile(final MapTileInformation mapTileInformation,
                    MapTileHandler nbMapTileHandler) {
                /**
                 * There may be some onMapTile that are due from the
                 * MapTileHandler before destroy is called.
                 */
                if (mOuter != null) {
                    if (nbMapTileHandler != mNBMapTileHandler) {
                    }
                    DebugFormatter.log("NBMapTileHandlerDecorator.mapTileListener", mapTileInformation);
                    // Going through the decorator's onMapTile removes the pending entry before the
                    // outer listener sees the tile.
                    mOuter.onMapTile(mapTileInformation, mOuter);
                }
            }
            
            public void onRequestError(final NBException exception,
                    NBHandler handler) {
                 /* perhaps destroy is called when here is invoked or here is invoked Asynchronous*/
                if (mOuter != null) {
                    mOuter.onRequestError(exception, mOuter);
                }
            }

            public void onMapUrl(final MapTileSourceInformation mapUrl,
                    MapTileHandler handler) {
                if (mTileLayer != null) {
                    // The source information is applied later through mTileLayer.post; the null
                    // check inside is needed because destroy may clear the field before the
                    // runnable runs.
                    mTileLayer.post(new Runnable() {
                        public void run() {
                            if(mTileLayer!=null){
                                mTileLayer.setMapTileSourceInformation(mapUrl);
                            }
                        }
                    });
                }
            }

            // Route, traffic and route-selector URLs are ignored.
            public void onRouteUrl(MapTileSourceInformation routeUrl,
                    MapTileHandler handler) {

            }

            public void onTrafficUrl(MapTileSourceInformation trafficUrl,
                    MapTileHandler handler) {

            }

            public void onRouteSelectorUrl(MapTileSourceInformation routeSelectorUrl,
                    MapTileHandler handler) {

            }
        };
    }

    @Override
    public boolean areTilesCached(Vector mapTiles) {
        // Always reports the tiles as not cached, without asking the delegate.
        return false;
    }    
}
