/*
 * Plays the end of a pinch. On each frame it passes interpolatedTime multiplied by the remaining
 * scale to an IAnimationListener, on a decelerating curve held after it ends. It does no drawing
 * itself.
 */
package com.alvatec.map.internal.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FinishPinchAnimation extends Animation {

    private static final int DEFAULT_DURATION = 200;
    private float mRemainsScale;
    private IAnimationListener mAnimationListener;

    public FinishPinchAnimation(float scale) {
        mRemainsScale = scale;
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
       super.initialize(width, height, parentWidth, parentHeight);
   
       // initialize always sets the duration to 200 ms.
       this.setDuration(DEFAULT_DURATION);
       setFillAfter(true);
       setInterpolator(new DecelerateInterpolator());
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mAnimationListener != null) {
            // Example: with a remaining scale of 0.4, interpolated time 0.5 reports 0.2 and the
            // end reports 0.4.
            mAnimationListener.onUpdateAnimationStep(this, interpolatedTime*mRemainsScale);
        }
    }

    public void setAnimationListener(IAnimationListener listener) {
        mAnimationListener = listener;
        // A typed reference is kept for the per-frame step, while super still delivers the start,
        // end and repeat events.
        super.setAnimationListener(listener);
    }

    public void setScale(float scale) {
        mRemainsScale = scale;
    }
}
