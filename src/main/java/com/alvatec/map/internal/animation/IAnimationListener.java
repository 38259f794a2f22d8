/*
 * Adds a per-frame progress callback to Android's animation listener.
 */
package com.alvatec.map.internal.animation;

import android.view.animation.Animation;

public interface IAnimationListener extends Animation.AnimationListener {
    public void onUpdateAnimationStep(Animation animation, double animationFactor);
}
