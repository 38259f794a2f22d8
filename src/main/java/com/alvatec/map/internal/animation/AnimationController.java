/*
 * Drives the map's animations on one view: multi-step zoom through ZoomAnimation, straight-line
 * pan, decaying fling and the end of a pinch. Zoom state lives in the mAnimationFlag bits, while
 * pan and fling use their own booleans, so isAnimating stays false during them. Pan and fling
 * listeners move the tile map centre on every frame, then on end set the exact centre, call reset
 * and redraw. When a zoom ends, animationComplete recalculates the transform, scales the offscreen
 * bitmap about the captured zoom centre and syncs or refreshes tiles. destroy nulls every
 * reference, so nothing that uses the view, transform or tile layer may run after it.
 */
package com.alvatec.map.internal.animation;

import android.view.View;
import android.view.animation.Animation;

import com.navbuilder.util.Spatial;
import com.alvatec.map.internal.tilemap.DebugFormatter;
import com.alvatec.map.internal.tilemap.MapTransform;
import com.alvatec.map.internal.tilemap.OffScreenState;
import com.alvatec.map.internal.tilemap.TileMapControl;

public class AnimationController {

    public static interface ZoomAnimationListener {
        void onAnimationEnd(Animation animation);

        void onAnimationStart(Animation animation);
    }

    private PanAnimation mPanAnimation;
    private FlingAnimation mFlingAnimation;
    private FinishPinchAnimation mFinishPinchAnimation;
    private android.view.animation.AlphaAnimation mAlphaAnimation;
    private ZoomAnimation mZoomAnimation;
    private View mView;
    private MapTransform mMapTransform;
    /**
     * Screen point captured when a zoom sequence starts; animationComplete scales the offscreen
     * bitmap about it.
     */
    private int mCenterZoomAnimationX;
    private int mCenterZoomAnimationY;
    /**
     * Captured along with the zoom centre and passed to updateZoom when the zoom ends;
     * animationComplete clears it.
     */
    private boolean mByUserAction;

    private TileMapControl mTileLayer;

    /* variables indicating animations may animate */
    private int mAnimationFlag;

    /**
     * setAnimationFlag stores the value rather than ORing it in, so after startZoomAnimation only
     * the zoom bit is set and after a zoom repeat only the delay bit.
     */
    private static final int ZOOM_ANIMATION = (0x0001);
    private static final int SET_CENTER_ANIMATION = (0x0002);
    private static final int FADE_ANIMATION = (0x0004);
    private static final int DELAY_ANIMATION = (0x0008);

    private static final String TAG = "AnimationController";

    public static final int DEFAULT_PAN_DURATION = 400;

    /**
     * canPanAnimate accepts only distances strictly between these two bounds.
     */
    private static final int MIN_PAN_TOLERANCE_IN_PIXELS = 15;
    private static final int MAX_PAN_TOLERANCE_IN_PIXELS = 1500;

    private ZoomAnimationListener mZoomAnimationListener;
    /**
     * Shared by the pan and fling listeners and forwarded to every moveCenter and setCenter call;
     * each new pan or fling overwrites it.
     */
    private boolean mPanByUserAction;
    private boolean mbIsPanAnimate = false;
    private boolean mbIsFlingAnimate = false;

    /**
     * Constructor
     * @param view the view on which the animations should run
     */
    public AnimationController(TileMapControl tileLayer, View view) {
        mTileLayer = tileLayer;
        // The transform is fetched once here and later used for pixel distances and for converting
        // the fling end position.
        mMapTransform = tileLayer.getMapTransform();
        mView = view;

        mZoomAnimation = new ZoomAnimation(tileLayer);
        // The internal listeners send animation events back into this controller's completion
        // logic.
        mZoomAnimation.setAnimationListener(new InternalZoomAnimationListenerImpl());

        mAlphaAnimation = new android.view.animation.AlphaAnimation(0, 1);
        mAlphaAnimation.setAnimationListener(new InternalAlphaAnimationListenerImpl());

        mPanAnimation = new PanAnimation();
        mFlingAnimation = new FlingAnimation();
        // 200 is only an initial remaining scale; pinchAnimate replaces it through setScale before
        // each run.
        mFinishPinchAnimation = new FinishPinchAnimation(200.0f);

    }
    
    /**
     * Destroy the content
     */
    public void destroy() {
        mPanAnimation = null;
        mFlingAnimation = null;
        mAlphaAnimation = null;
        mZoomAnimation = null;
        mView = null;
        mMapTransform = null;
        mTileLayer = null;
        mFinishPinchAnimation = null;
    }

    
    /**
     * The low memory handler
     */
    public void onLowMemory() {
    
    }

    private void clearAnimationFlag() {
        mAnimationFlag = 0;
    }

    private void setAnimationFlag(int flag) {
        mAnimationFlag = flag;
    }

    public boolean isAnimating() {
        return (mAnimationFlag != 0);
    }

    public boolean isZoomAnimating() {
        return ((mAnimationFlag & ZOOM_ANIMATION) != 0);
    }

    public boolean isFadeAnimating() {
        return ((mAnimationFlag & FADE_ANIMATION) != 0);
    }

    public boolean isDelayAnimating() {
        return ((mAnimationFlag & DELAY_ANIMATION) != 0);
    }

    public boolean isSetCenterAnimating() {
        return ((mAnimationFlag & SET_CENTER_ANIMATION) != 0);
    }

    public int getCenterZoomAnimationX() {
        return mCenterZoomAnimationX;
    }

    public int getCenterZoomAnimationY() {
        return mCenterZoomAnimationY;
    }

    public boolean isPanAnimate() {
        return mbIsPanAnimate;
    }

    public boolean isFlingAnimate() {
        return mbIsFlingAnimate;
    }

    /**
     * Set the listener for the zoom animation complete/start
     * @param listener the listener to add
     */
    public void setZoomAnimationListener(ZoomAnimationListener listener) {
        mZoomAnimationListener = listener;
    }

    /**
     * Perform a zoom-in operation
     * @param cX the x coordinate of the pinch center
     * @param cY the y coordinate of the pinch center
     * @param zoomLevelDiff the zoom level difference
     */
    public void zoomIn(int cX, int cY, boolean byUserAction, int zoomLevelDiff) {
    
        // Only a fresh zoom resets ZoomAnimation and captures the centre and user flag. A zoom
        // requested while one is running adds zoomLevelDiff to that animation and keeps the first
        // centre.
        if (!isAnimating()) {
            mByUserAction = false;
            mZoomAnimation.zoomReset();
            mCenterZoomAnimationX = cX;
            mCenterZoomAnimationY = cY;
            mByUserAction = byUserAction;

        }
        // The pan marker is cleared because startZoomAnimation starts the zoom on the same view,
        // which replaces a running pan animation there.
        if (mbIsPanAnimate) {
            mbIsPanAnimate = false;
        }
        
        mZoomAnimation.zoomIn(zoomLevelDiff);
        startZoomAnimation();
    }

    /**
     * Perform a zoom-out operation
     * @param cX the x coordinate of the pinch center
     * @param cY the y coordinate of the pinch center
     * @param zoomLevelDiff the zoom level difference
     */
    public void zoomOut(int cX, int cY, boolean byUserAction, int zoomLevelDiff) {
        // Same capture rule as zoomIn: the centre and user flag are taken only when no flagged
        // animation is running.
        if (!isAnimating()) {

            mByUserAction = false;
            mZoomAnimation.zoomReset();
            mCenterZoomAnimationX = cX;
            mCenterZoomAnimationY = cY;
            mByUserAction = byUserAction;
        }
        if (mbIsPanAnimate) {
            mbIsPanAnimate = false;
        }
        mZoomAnimation.zoomOut(zoomLevelDiff);
        startZoomAnimation();
    }

    private void startZoomAnimation() {
        setAnimationFlag(ZOOM_ANIMATION);
        mView.startAnimation(mZoomAnimation);
    }

    /**
     * Interrupt and undo any effects of an ongoing animation
     * @param invalidateView whether or not to re-draw the view
     */
    public void reset(boolean invalidateView) {
        // Clearing the flags first makes the zoom listener's onAnimationEnd return early if it
        // runs after this point.
        clearAnimationFlag();
        mView.clearAnimation();
        // ZoomAnimation is not reset here; completeAnimationNow and animationComplete call
        // zoomReset themselves.
        mPanAnimation.reset();
        mbIsPanAnimate = false;
        mFlingAnimation.reset();
        mbIsFlingAnimate = false;
        mFinishPinchAnimation.reset();        

        // Pan and fling endings pass false and redraw themselves through sync or invalidate.
        if (invalidateView) {
            mView.invalidate();
        }
    }

    /**
     * Start a delay animation (for zoom animation delays)
     */
    public void startDelayAnimation() {

        // Set a blank animation
        mZoomAnimation.delay();
    }

    /**
     * Complete the animation now, this is the handler for the zoom in/out animation
     */
    public void completeAnimationNow() {
        DebugFormatter.log(TAG, "completeAnimationNow");
        // Completion runs only while a flag is set. updateZoom receives true whatever
        // mByUserAction held, because animationComplete clears that field.
        if (isAnimating()) {
            mZoomAnimation.completeAnimationNow();
            animationComplete();
            DebugFormatter.log(TAG, "completeAnimationNow - complete");
            mTileLayer.updateZoom(true);
        }

        // Runs even when nothing was animating, leaving the zoom and every other animation reset
        // and the view redrawn.
        mZoomAnimation.zoomReset();
        reset(true);
    }

    private class InternalZoomAnimationListenerImpl implements Animation.AnimationListener {

        private final static String TAG = "ZoomAnimationListener";

        public void onAnimationEnd(Animation animation) {
            // A zoom already finished by completeAnimationNow or reset has no flags left, so its
            // completion is not repeated here.
            if (!isAnimating()) {
                return;
            }

            DebugFormatter.log(TAG + ".InternalZoomAnimationListenerImpl", "onAnimationEnd");

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onAnimationEnd(animation);
            }
            boolean byUserAction = mByUserAction; // animationComplete clears it
            animationComplete();
            mTileLayer.updateZoom(byUserAction);
        }

        public void onAnimationRepeat(Animation animation) {
            DebugFormatter.log(TAG, "onAnimationRepeat");
            // Switches the flags to the delay bit alone, so isZoomAnimating becomes false while
            // isAnimating stays true.
            setAnimationFlag(DELAY_ANIMATION);
            startDelayAnimation();
        }

        public void onAnimationStart(Animation animation) {
            DebugFormatter.log(TAG, "onAnimationStart");

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onAnimationStart(animation);
            }
        }
    };

    /**
     * Completes the animation, this is called when the animation is either manually/voluntarily
     * stopped or time-wise in case the animation ended successfully
     *
     */
    public void animationComplete() {
        if (isAnimating()) {
            DebugFormatter.log(TAG, "animationComplete");
            // The transform is recalculated before the final scale is applied, so the offscreen
            // bitmap is scaled against the post-zoom state.
            mMapTransform.recalc(mTileLayer);
            
            mTileLayer.getOffScreenController().finalScaleScreen(getFinalScale(), 
                    new int[] {
                        mCenterZoomAnimationX, mCenterZoomAnimationY
                    });


            // Temporary listener: the tile-list update triggered below saves the blit bitmap state
            // once it finishes.
            mTileLayer.getOffScreenController().setUpdateTileListListener(
                    new OffScreenState.UpdateTileListListener() {

                        public void onPreUpdateTileList() {

                        }

                        public void onPostUpdateTileList() {
                            mTileLayer.getOffScreenController().saveBlitBitmapState();
                        }

                    });
            
            // When not panning, a full sync runs. During a pan only the tile list is rebuilt and
            // the fetch is marked pending.
            if (!mTileLayer.isPanning()) {
                mTileLayer.sync(false, true);
            } else {
                mTileLayer.getOffScreenController().updateTileList(true, false);
                mTileLayer.setFetchPending(true);
            }
            // Removed straight away so later tile-list updates do not save the blit state.
            mTileLayer.getOffScreenController().setUpdateTileListListener(null);
        }

        // Runs even when not animating; it does not clear mAnimationFlag.
        mZoomAnimation.zoomReset();
        mByUserAction=false;
    }

    private class InternalAlphaAnimationListenerImpl implements Animation.AnimationListener {

        private final static String TAG = "AlphaAnimationListener";

        public void onAnimationEnd(Animation animation) {
            DebugFormatter.log(TAG + ".InternalAlphaAnimationListenerImpl", "onAnimationEnd");
            // When the fade ends, every animation is reset and the view is redrawn.
            reset(true);
        }

        public void onAnimationRepeat(Animation animation) {
            DebugFormatter.log(TAG, "onAnimationRepeat");
        }

        public void onAnimationStart(Animation animation) {
            DebugFormatter.log(TAG, "onAnimationStart");
        }
    };

    public boolean canPanAnimate(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        double distance = mMapTransform.distanceInPixels(fromLatitude, fromLongitude, toLatitude, toLongitude);
        // Example: 10 px gives false, 800 px gives true, and exactly 1500 px gives false.
        return (MIN_PAN_TOLERANCE_IN_PIXELS < distance && distance < MAX_PAN_TOLERANCE_IN_PIXELS);
    }

    public void panAnimate(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, boolean byUserAction) {
        // We use really simple/stupid movement interpolation (linear).
        mbIsPanAnimate = true;
        double heading = Spatial.losHeading(fromLatitude, fromLongitude, toLatitude, toLongitude);
        double distance = mMapTransform.distanceInPixels(fromLatitude, fromLongitude, toLatitude, toLongitude);

        DebugFormatter.log(TAG, "distance: " + Double.toString(distance) + "(" + Double.toString(fromLatitude) + ", "
                + Double.toString(fromLongitude) + "), (" + Double.toString(toLatitude) + ", " + Double.toString(toLongitude) + ")");
        mPanByUserAction = byUserAction;
        mPanAnimation.setAnimationDistance(distance);
        mPanAnimation.setDuration(DEFAULT_PAN_DURATION);
        // A new listener for each pan holds the target, so the end snaps to the exact coordinate
        // whatever rounding drift the per-frame integer moves built up.
        mPanAnimation.setAnimationListener(new InternalPanAnimationListenerImpl(Math.toDegrees(heading), toLatitude, toLongitude));
        mView.startAnimation(mPanAnimation);
    }

    public void flingAnimate(boolean byUserAction, float velocityX, float velocityY) {
        // start fling animation
        mbIsFlingAnimate = true;
        
        DebugFormatter.log(TAG, "velocity by X: " + Float.toString(velocityX) + ", velocity by Y: " + Float.toString(velocityY));
        mPanByUserAction = byUserAction;

        mFlingAnimation.setDuration(DEFAULT_PAN_DURATION);
        // Infinite repeat means the fling never ends on its own timer; its listener ends it once
        // the speed drops below the threshold.
        mFlingAnimation.setRepeatCount(Animation.INFINITE);
        mFlingAnimation.setAnimationListener(new InternalFlingAnimationListenerImpl(velocityX, velocityY));
        mView.startAnimation(mFlingAnimation);
    }

    private class InternalPanAnimationListenerImpl implements IAnimationListener {

        private final static String TAG = "PanAnimationListener";
        LinearDelta linearDelta;
        double mCenterLatitude;
        double mCenterLongitude;

        public InternalPanAnimationListenerImpl(double heading, double centerLatitude, double centerLongitude) {
            linearDelta = new LinearDelta(heading);
            mCenterLatitude = centerLatitude;
            mCenterLongitude = centerLongitude;
        }

        /**
         * length is cumulative, and LinearDelta turns it into the whole-pixel step since the
         * previous frame.
         */
        public void onUpdateAnimationStep(Animation animation, double length) {
            linearDelta.update(length);
            DebugFormatter.log(TAG, linearDelta.toString());
            mTileLayer.moveCenter(linearDelta.roundDeltaX(), linearDelta.roundDeltaY(), true, mPanByUserAction);
        }

        public void onAnimationEnd(Animation animation) {
            // Snaps to the target before reset and sync so the final frame lands on the requested
            // centre.
            mTileLayer.setCenter(mCenterLatitude, mCenterLongitude, false, mPanByUserAction);

            reset(false);

            mTileLayer.sync(false, false);
            mTileLayer.setClientAnimationDone(false);
            mbIsPanAnimate = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            DebugFormatter.log(TAG, "duration: " + Long.toString(animation.getDuration()));
        }
    };

    private class InternalFlingAnimationListenerImpl implements IAnimationListener {
        /**
         * Above HIGH the fast decay is tried first; at or below LOW the fling stops.
         */
        private static final double LOW_THRESHOLD_VELOCITY = 30;
        private static final double HIGH_THRESHOLD_VELOCITY = 1500;
        private final static String TAG = "FlingAnimationListener";

        /**
         * Velocity is multiplied by this factor for every DECELERATION_STEP seconds that pass.
         */
        private static final double FAST_DECELERATION = 0.9;
        private static final double SLOW_DECELERATION = 0.95;
        private static final double DECELERATION_STEP = 0.0167;
        /**
         * With v(t)=v0·f^(t/step), the distance covered equals (v0−v(t))·step/(−ln f). FAST gives
         * about 0.1585 and SLOW about 0.3256.
         */
        private final double FAST_DECELERATION_MULTIPLIER = -DECELERATION_STEP / Math.log(FAST_DECELERATION);
        private final double SLOW_DECELERATION_MULTIPLIER = -DECELERATION_STEP / Math.log(SLOW_DECELERATION);

        private double mVelocityX;
        private double mVelocityY;
        private double mAnimStart = 0.0;

        public InternalFlingAnimationListenerImpl(double velocityX, double velocityY) {
            mVelocityX = velocityX;
            mVelocityY = velocityY;
        }

        public void onUpdateAnimationStep(Animation animation, double percent) {
            // Zero means the animation has not started or has already ended, so no dt is measured
            // from the epoch.
            if (mAnimStart == 0.0) {
                return;
            }
            
            // Wall-clock seconds since the previous frame are used; the percent argument is
            // ignored.
            double currentTime = System.currentTimeMillis();
            double dt = (currentTime - mAnimStart)/1000;
            mAnimStart = currentTime;
            double newVelocity = 0;
            double multiplier = 0;
            double oldVelocity = Math.sqrt(mVelocityX * mVelocityX + mVelocityY * mVelocityY);
            
            if (oldVelocity >= HIGH_THRESHOLD_VELOCITY) {
                newVelocity = oldVelocity * Math.pow(FAST_DECELERATION, dt / DECELERATION_STEP);
                multiplier = FAST_DECELERATION_MULTIPLIER;
                // If the fast decay would drop below HIGH, the whole interval is recomputed with
                // the slow decay from the old speed.
                if (newVelocity < HIGH_THRESHOLD_VELOCITY) {
                    newVelocity = oldVelocity * Math.pow(SLOW_DECELERATION, dt / DECELERATION_STEP);
                    multiplier = SLOW_DECELERATION_MULTIPLIER;
                }
            } else {
                newVelocity = oldVelocity * Math.pow(SLOW_DECELERATION, dt / DECELERATION_STEP);
                multiplier = SLOW_DECELERATION_MULTIPLIER;
            }

            // Velocity can't be lower than zero
            newVelocity = Math.max(newVelocity, 0.0);
            // Both components are scaled by the same ratio, so the direction is kept.
            double newVelocityX = mVelocityX * newVelocity / oldVelocity;
            double newVelocityY = mVelocityY * newVelocity / oldVelocity;

            // Example with the slow decay: speed 1000 and dt 0.0167 gives 950, so 50·0.3256≈16.3
            // truncates to 16 px. The fraction is dropped each frame.
            int dX = (int)((mVelocityX - newVelocityX) * multiplier);
            int dY = (int)((mVelocityY - newVelocityY) * multiplier);

            mVelocityX = newVelocityX;
            mVelocityY = newVelocityY;

            mTileLayer.moveCenter(dX, dY, true, mPanByUserAction);
            
            // The listener ends the fling itself, because the animation repeats forever.
            if (newVelocity <= LOW_THRESHOLD_VELOCITY) {
                // stop animate
                onAnimationEnd(mFlingAnimation);
            }
        }

        public void onAnimationEnd(Animation animation) {
            // Frames arriving after this point are ignored, and detaching the listener stops
            // FlingAnimation from forwarding any more.
            mAnimStart = 0.0;
            mbIsFlingAnimate = false;
            mFlingAnimation.setAnimationListener(null);
            
            double[] coord = new double[2];
            // Converts the current world-pixel centre back to latitude and longitude so the map
            // centre matches where the fling stopped.
            mMapTransform.worldMapPixelToLatLon(mMapTransform.getCenterWorldX(), mMapTransform.getCenterWorldY(), coord);
            mTileLayer.setCenter(coord[0], coord[1], false, mPanByUserAction);
            reset(false);
            mTileLayer.invalidate(mTileLayer, null);
            mTileLayer.setClientAnimationDone(false);
        }

        public void onAnimationRepeat(Animation animation) { 
        }

        public void onAnimationStart(Animation animation) {
            // The first frame measures dt from this moment.
            mAnimStart = System.currentTimeMillis();
            DebugFormatter.log(TAG, "duration: " + Long.toString(animation.getDuration()));
        }
    };

    public void pinchAnimate(float remainsScale, IAnimationListener listener) {
        // The duration computed here is 200 ms per unit of remaining scale, so 0.5 gives 100 and
        // −1.5 gives 300.
        int duration = (int)(200.0f * Math.abs(remainsScale));
        mFinishPinchAnimation.setDuration(duration);
        mFinishPinchAnimation.setScale(remainsScale);
        mFinishPinchAnimation.setAnimationListener(listener);
        mView.startAnimation(mFinishPinchAnimation);
    }

    /**
     * These three getters read the zoom state straight from ZoomAnimation.
     */
    public float getAnimationInterpolatorValue() {
        return mZoomAnimation.getInterpolatorValue();
    }

    public float getScale() {
        return mZoomAnimation.getTargetScale();
    }

    public float getFinalScale() {
        return mZoomAnimation.getFinalScale();
    }    
}
