/*
 * Fades a view from 0.9 to 0.4 opacity on a decelerating curve, holding the last frame after it
 * ends; the duration is 2000 ms unless setDuration is called first.
 */
package com.alvatec.map.internal.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.alvatec.map.internal.tilemap.DebugFormatter;

public class AlphaAnimation extends Animation {

    long mDuration = 2000;
    private static final String TAG = "AlphaAnimation";
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    
        // Reapplies the most recently set duration, which setDuration records in mDuration, so a
        // custom value survives initialization.
        setDuration(mDuration);
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
    }
 
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        DebugFormatter.log(TAG, "AlphaAnimation(iterpolatedTime: " + Float.toString(interpolatedTime) + ")");
        // Alpha falls linearly with interpolated time: t=0 gives 0.9, t=0.5 gives 0.65 and t=1
        // gives 0.4.
        t.setAlpha((1.8f - interpolatedTime)/2);
    }
        
    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
        mDuration = durationMillis;
    }
    
}
