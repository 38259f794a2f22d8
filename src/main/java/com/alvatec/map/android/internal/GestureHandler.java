package com.alvatec.map.android.internal;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns a view's touch and key events into gestures for its listeners.
 * {@link GestureHandlerAbstractLayer} creates the implementation.
 */
public abstract class GestureHandler
{
	private static final String TAG = "GestureHandler";

	public abstract void startDetector(Context context, GestureHandlerListener listener,
			ScaleGestureHandlerListener scaleListener);

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean onKeyLongPress(int keyCode, KeyEvent event);

	/** Starts tracking a key so that holding it down is reported as a long press. */
	public abstract void startTracking(KeyEvent event);

	public abstract int getPointerCount(MotionEvent ev);

	/** Logs a motion event with its pointers when verbose logging is on for the tag GestureHandler. */
	public static void dumpEvent(MotionEvent ev, String tag)
	{
		if (ev == null || !Log.isLoggable(TAG, Log.VERBOSE))
		{
			return;
		}
		StringBuilder sb = new StringBuilder(tag).append(": ").append(MotionEvent.actionToString(ev.getActionMasked()));
		for (int i = 0; i < ev.getPointerCount(); i++)
		{
			sb.append(" #").append(ev.getPointerId(i)).append('(').append((int) ev.getX(i)).append(',')
					.append((int) ev.getY(i)).append(')');
		}
		Log.v(TAG, sb.toString());
	}
}
