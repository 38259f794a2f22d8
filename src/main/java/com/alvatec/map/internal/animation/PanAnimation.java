/*
 * Runs a linear pan over a fixed duration and reports progress as a distance instead of
 * transforming the view. On each frame the elapsed fraction is turned into the distance covered so
 * far, and that distance is passed to the listener. Callers set the total distance and the
 * listener before the animation starts; initialize then applies the duration, fill-after and
 * interpolator.
 */
package com.alvatec.map.internal.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.alvatec.map.internal.tilemap.DebugFormatter;

public class PanAnimation extends Animation
{
	/**
     * The animation listener to be notified of the pan animation's progress
     */
	private IAnimationListener mPanAnimationListener;
	
	/**
	 * Stays 0 until setAnimationDistance is called, so every step reports a distance of 0 until
	 * then.
	 */
	private double mTotalDistance;
	
	/*
	 * default constructor.
	 */
	public PanAnimation()
	{
		super();
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Runs when the animation is initialized, so it replaces any duration set on this object
		// earlier.
		setDuration(AnimationController.DEFAULT_PAN_DURATION);
		setFillAfter(true);
		
		LinearInterpolator interpolator = new LinearInterpolator() 
		{

			@Override
			public float getInterpolation(float input)
			{
				float value = super.getInterpolation(input);
				DebugFormatter.log("ZoomAnimation", "getInterpolation() - value: " + value);
				return value;
			}

		};
		setInterpolator(interpolator);
	}
	

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// With a total distance of 300 and an interpolatedTime of 0.5, this gives 150; t itself is
		// left unchanged.
		double relativeDistance = interpolatedTime * mTotalDistance;
        //Fire the update listener for the animation
        if (mPanAnimationListener != null)
        {
        	mPanAnimationListener.onUpdateAnimationStep(this, relativeDistance);
        }
	}

	/**
     * sets the animation listener
     * @param animationListener
     */
    public void setAnimationListener(IAnimationListener animationListener)
    {
        this.mPanAnimationListener = animationListener;
        // Registering the listener with the base class as well lets the same object get its start,
        // end and repeat callbacks.
        super.setAnimationListener(animationListener);
    }
    
    /**
     * Sets the distance metric
     * @param distance
     */
    public void setAnimationDistance(double distance)
    {
        this.mTotalDistance = distance;
    }

}
