/*
 * Feeds each touch event first to Android's scale detector, then, for multi-finger moves, to the
 * listener's onPinch, and to the plain gesture detector only while no scale is in progress. The
 * three results are ORed into one handled flag. startDetector must run before anything else: until
 * then onTouchEvent returns false, and the span and focus getters need the scale detector it
 * creates. The scale callbacks pass this object itself, so the listener reads span and focus
 * through these getters.
 */
package com.alvatec.map.android.internal;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The gesture handler over Android's {@link GestureDetector} and {@link ScaleGestureDetector}.
 * It is also what the scale listener is given: the span and focus of the current pinch.
 */
public class ScaleGesture extends GestureHandler
{
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private ScaleGestureHandlerListener mScaleListener;

	@Override
	public void startDetector(Context context, GestureHandlerListener listener,
			ScaleGestureHandlerListener scaleListener)
	{
		// Stored before the detectors are built, because the anonymous scale callbacks read this
		// field on every event.
		mScaleListener = scaleListener;
		mGestureDetector = new GestureDetector(context, listener);
		// The same listener object receives tap and double-tap callbacks as well as scroll and
		// fling.
		mGestureDetector.setOnDoubleTapListener(listener);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener()
		{
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				return mScaleListener.onScaleBegin(ScaleGesture.this);
			}

			public boolean onScale(ScaleGestureDetector detector)
			{
				return mScaleListener.onScale(ScaleGesture.this);
			}

			public void onScaleEnd(ScaleGestureDetector detector)
			{
				mScaleListener.onScaleEnd(ScaleGesture.this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Until startDetector has run there are no detectors, so the event is reported as not
		// handled.
		if (mGestureDetector == null)
		{
			return false;
		}
		boolean handled = mScaleDetector.onTouchEvent(ev);
		// A move with two or more fingers, for example a two-finger drag, also goes to onPinch,
		// whatever the scale detector returned.
		if (ev.getPointerCount() > 1 && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			handled |= mScaleListener.onPinch(ev);
		}
		// While a pinch is in progress the plain detector gets no events, so its tap, scroll and
		// fling callbacks do not fire during it.
		if (!mScaleDetector.isInProgress())
		{
			handled |= mGestureDetector.onTouchEvent(ev);
		}
		return handled;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// Long key presses are never handled here.
		return false;
	}

	@Override
	public void startTracking(KeyEvent event)
	{
		event.startTracking();
	}

	@Override
	public int getPointerCount(MotionEvent ev)
	{
		return ev.getPointerCount();
	}

	/**
	 * Valid only after startDetector has created the scale detector.
	 */
	public float getCurrentSpan()
	{
		return mScaleDetector.getCurrentSpan();
	}

	public float getPreviousSpan()
	{
		return mScaleDetector.getPreviousSpan();
	}

	public float getFocusX()
	{
		return mScaleDetector.getFocusX();
	}

	public float getFocusY()
	{
		return mScaleDetector.getFocusY();
	}
}
