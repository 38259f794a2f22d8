package com.alvatec.map.android.internal;

import android.view.MotionEvent;

/**
 * Receives the two-finger gestures a {@link GestureHandler} detects.
 */
public abstract class ScaleGestureHandlerListener
{
	public abstract boolean onScaleBegin(ScaleGesture detector);

	public abstract boolean onScale(ScaleGesture detector);

	public abstract void onScaleEnd(ScaleGesture detector);

	/** A move with more than one finger down. */
	public abstract boolean onPinch(MotionEvent ev);
}
