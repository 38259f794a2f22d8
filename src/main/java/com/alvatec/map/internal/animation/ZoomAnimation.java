/*
 * Animates a zoom factor for a Layer's view, moving linearly from the current scale to a target
 * that changes in powers of two. zoomIn and zoomOut set the state and the target. On each frame,
 * applyTransformation blends the start and target scales using the value captured by the
 * interpolator, saves the result for getTargetScale, copies the matrix values and invalidates the
 * view so it redraws. zoomReset, which the constructor also calls, returns to scale 1 in
 * ZOOM_STATE. delay switches to DELAY_STATE with a longer duration, and frames in that state
 * change nothing.
 */
package com.alvatec.map.internal.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.alvatec.common.data.Rectangle;
import com.alvatec.map.internal.tilemap.DebugFormatter;
import com.alvatec.map.internal.tilemap.Layer;

public class ZoomAnimation extends Animation
{
	private static final String TAG = "ZoomAnimation";
	public static final int ZOOM_STATE = 1;
	public static final int FADE_STATE = 2;
	public static final int DELAY_STATE = 3;
	public static final int ZOOM_STATE_IN = 4;
	public static final int ZOOM_STATE_OUT = 5;
	public static final int ZOOM_DURATION = 200;
	public static final int DELAY_DURATION = 500;
	Layer mLayer;
	float mInterpolationValue;
	float mScaleWeight;
	float mCurrentWeight;
	float mZoomFactorTo;
	long mZoomDuration;
	long mDelayDuration;
	float[] mSavedMatrixValues = new float[9];
	int mState;
	private Rectangle mOrigSrcRect;
	private Rectangle mTargetDstRect;
	private Rectangle mCurDstRect;
	private Rectangle mCurSrcRect;
	private float mTargetScale;

	/*
	 * default constructor. Initializes all members to default values.
	 */
	public ZoomAnimation(Layer layer)
	{
		super();
		mLayer = layer;
		// The layer's size is read only once, here; every rectangle starts at the origin with this
		// width and height.
		Rectangle screenRectangle = layer.getScreenRectangle();
		int width = screenRectangle.getWidth();
		int height = screenRectangle.getHeight();

		mOrigSrcRect = new Rectangle();
		mOrigSrcRect.set(0, 0, width, height);

		mCurDstRect = new Rectangle();
		mCurDstRect.set(0, 0, width, height);

		mCurSrcRect = new Rectangle();
		mCurSrcRect.set(0, 0, width, height);

		mTargetDstRect = new Rectangle();
		mTargetDstRect.set(0, 0, width, height);

		zoomReset();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Clears the captured value so getInterpolatorValue returns 0 before the first frame.
		mInterpolationValue = 0.0f;

		LinearInterpolator interpolator = new LinearInterpolator()
		{

			@Override
			public float getInterpolation(float input)
			{
				float value = super.getInterpolation(input);
				mInterpolationValue = value;
				DebugFormatter.log(TAG, "getInterpolation() - value: " + value);
				return value;
			}
		};
		setInterpolator(interpolator);

	}

	public float getInterpolatorValue()
	{
		return mInterpolationValue;
	}

	public float[] getMatrixValues()
	{
		return mSavedMatrixValues;
	}

	public float getTargetScale()
	{
		return this.mTargetScale;

	}

	public float getFinalScale()
	{
		return mZoomFactorTo;

	}

	public void completeAnimationNow()
	{
		// Rewinds the base animation's timing only; the scale fields keep their current values.
		if (!super.hasEnded())
		{
			super.reset();
		}
	}

	/**
	 * sets zoom factor based on interpolationValue
	 * 
	 * @param interpolatedTime
	 * @param t
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		Matrix matrix = t.getMatrix();
		if ((this.mState == ZOOM_STATE_IN) || (this.mState == ZOOM_STATE_OUT))
		{
			// The framework calls getInterpolation before this method, so the captured value
			// matches interpolatedTime. For example, with a start of 1, a target of 4 and a value
			// of 0.25, the result is 1 + 3 * 0.25 = 1.75.
			mCurrentWeight = mScaleWeight + (mZoomFactorTo - mScaleWeight) * getInterpolatorValue();

			this.mTargetScale = mCurrentWeight;

			// The same array is reused and handed out by getMatrixValues, so callers see it
			// overwritten on every frame.
			matrix.getValues(mSavedMatrixValues);
			mLayer.getView().invalidate();
			DebugFormatter.log(TAG, "Zoom(iterpolatedTime: " + Float.toString(interpolatedTime) + ", mCurrentWeight: " + Float.toString(mCurrentWeight) + ")");
		}
	}

	public void zoomIn(int x, int y)
	{
		// the position is ignored; zooms in by one level
		zoomIn(1);
	}

	public void zoomToLevel(int levelId)
	{
		
	}
	public void zoomIn(int levelDiff)
	{
		// zoom by integer levels
		mState = ZOOM_STATE_IN;
		// Starts the new zoom from the scale reached so far.
		mScaleWeight = mCurrentWeight;
		// Calls stack: from 1, zoomIn(2) gives 4, and a further zoomIn(1) gives 8.
		mZoomFactorTo *= (float) Math.pow(2, levelDiff);
	}

	public void zoomOut(int levelDiff)
	{
		// zoom by integer levels
		mState = ZOOM_STATE_OUT;
		mScaleWeight = mCurrentWeight;
		mZoomFactorTo /= (float) Math.pow(2, levelDiff);
	}

	public void delay()
	{
		mState = DELAY_STATE;
		mDelayDuration = DELAY_DURATION;
		// Through the setDuration override, this also sets mZoomDuration to 500.
		this.setDuration(mDelayDuration);
		DebugFormatter.log(TAG, "delay() - starting");
	}

	public int getState()
	{
		return mState;
	}

	public void zoomReset()
	{
		super.reset();
		mScaleWeight = 1.0f;
		mCurrentWeight = 1.0f;
		mZoomFactorTo = 1.0f;
		mZoomDuration = ZOOM_DURATION;
		mDelayDuration = DELAY_DURATION;
		mState = ZOOM_STATE;

		mInterpolationValue = 0.0f;
		this.setDuration(mZoomDuration);
		// One repeat means the animation runs twice, and the blend restarts from mScaleWeight on
		// the second pass.
		this.setRepeatCount(1);
	}
	
	@Override
	public void setDuration(long durationMillis)
	{
		super.setDuration(durationMillis);
		// Keeping mZoomDuration equal to the base duration means it changes whenever any caller
		// sets a duration.
		mZoomDuration = durationMillis;
	}

	public Rectangle getSourceRectangle()
	{
		return mCurSrcRect;
	}

	public Rectangle getDestinationRectangle()
	{
		return mCurDstRect;
	}



}
