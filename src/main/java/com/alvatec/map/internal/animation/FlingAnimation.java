/*
 * Framework-driven ticker that forwards each frame's interpolated progress to an
 * IAnimationListener; it applies no transformation itself.
 */
package com.alvatec.map.internal.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FlingAnimation extends Animation {

    private IAnimationListener mFlingAnimationListener;

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
       super.initialize(width, height, parentWidth, parentHeight);
   
       // Duration is reset to 400 ms whenever the framework initializes the animation.
       this.setDuration(AnimationController.DEFAULT_PAN_DURATION);
       setFillAfter(true);
       setInterpolator(new DecelerateInterpolator());
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mFlingAnimationListener != null) {
            // send the relevant progress of the animation
            mFlingAnimationListener.onUpdateAnimationStep(this, interpolatedTime);
        }    
    }

    public void setAnimationListener(IAnimationListener listener) {
        // A typed reference is kept for per-frame steps; super still sends the lifecycle events.
        mFlingAnimationListener = listener;
        super.setAnimationListener(listener);
    }
}
