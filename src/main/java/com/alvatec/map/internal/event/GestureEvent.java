package com.alvatec.map.internal.event;

import android.view.MotionEvent;

/**
 * One class for every gesture callback. getGestureType tells which fields carry data.
 */
public class GestureEvent extends Event
{

	/** Indicates ScaleView's onDown method */
	public static final int GESTURE_TYPE_DOWN = 1;
	/** Indicates ScaleView's onSingleTap method */
	public static final int GESTURE_TYPE_SINGLETAP = 2;
	/** Indicates ScaleView's onSingleTapUp method */
	public static final int GESTURE_TYPE_SINGLETAPUP = 3;
	/** Indicates ScaleView's onSingleTapConfirmed method */
	public static final int GESTURE_TYPE_SINGLETAPCONFIRMED = 4;
	/** Indicates ScaleView's onDoubleTap method */
	public static final int GESTURE_TYPE_DOUBLETAP = 5;
	/** Indicates ScaleView's onDoubleTapEvent method */
	public static final int GESTURE_TYPE_DOUBLETAPEVENT = 6;
	/** Indicates ScaleView's onShowPress method */
	public static final int GESTURE_TYPE_SHOWPRESS = 7;
	/** Indicates ScaleView's onLongPress method */
	public static final int GESTURE_TYPE_LONGPRESS = 8;
	/** Indicates ScaleView's onScroll method */
	public static final int GESTURE_TYPE_SCROLL = 9;
	/** Indicates ScaleView's onFling method */
	public static final int GESTURE_TYPE_FLING = 10;
	/** Indicates ScaleView's onScale method */
	public static final int GESTURE_TYPE_PINCH = 11;
	
	/** the OS gesture event  */
	private MotionEvent mMotionEvent;
	/** for on fling event */
	private MotionEvent mMotionEvent2;
	/** for on fling event */
	private float mVelocityX;
	/** for on fling event */
	private float mVelocityY;
	/** the gesture type indicating which ScaleView method to use */
	private int mGestureType;
	
	/**
	 * Constructor for ScaleView's onDown, onSingleTap, onSingleTapUp, onSingleTapConfirmed, 
	 * onDoubleTap, onDoubleTapEvent, onShowPress, and onLongPress
	 * @param event the OS MotionEvent
	 * @param gestureType the gesture type
	 */
	public GestureEvent(MotionEvent event, int gestureType)
	{
		// getType() is always GESTURE_EVENT; the gesture kind lives only in mGestureType.
		super(Event.GESTURE_EVENT);
		mGestureType = gestureType;
		// The second event stays null and both velocities stay 0 with this constructor.
		mMotionEvent = event;
	}
	
	/**
	 * Constructor for ScaleView's onScroll and onFling
	 * @param event the OS MotionEvent
	 * @param event2 the second OS MotionEvent
	 * @param velocityX the velocity along the x axis
	 * @param velocityY the velocity along the y axis
	 * @param gestureType SCROLL or FLING
	 */
	public GestureEvent(MotionEvent event, MotionEvent event2, float velocityX, float velocityY, int gestureType)
	{
		// Used for both SCROLL and FLING; the two floats are stored as given whatever the gesture
		// type.
		super(Event.GESTURE_EVENT);
		mGestureType = gestureType;
		mMotionEvent = event;
		mMotionEvent2 = event2;
		mVelocityX = velocityX;
		mVelocityY = velocityY;
	}
	
	/**
	 * gets the MotionEvent
	 * @returns motion event object
	 */
	public MotionEvent getMotionEvent()
	{
		return mMotionEvent;
	}
	
	/**
	 * gets the second MotionEvent (for onFling)
	 * @returns motion event object
	 */
	public MotionEvent getMotionEvent2()
	{
		// Null when the two-argument constructor was used.
		return mMotionEvent2;
	}
	
	/**
	 * gets the velocity along the x axis for FLING
	 * @returns x velocity
	 */
	public float getVelocityX()
	{
		// 0 unless the five-argument constructor was used.
		return mVelocityX;
	}
	
	/**
	 * gets the velocity along the y axis for FLING
	 * @returns y velocity
	 */
	public float getVelocityY()
	{
		return mVelocityY;
	}
	
	public int getGestureType()
	{
		return mGestureType;
	}
}
