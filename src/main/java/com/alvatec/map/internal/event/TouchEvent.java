package com.alvatec.map.internal.event;

import android.view.MotionEvent;

/**
 * 
 * Touch screen event
 * 
 */
public class TouchEvent extends Event
{
	/** OS event */
	private MotionEvent mMotionEvent;
	
	/**
	 * constructor
	 * 
	 * @param event the OS MotionEvent object
	 */
	public TouchEvent(MotionEvent event)
	{
		super(Event.TOUCH_EVENT);
		// Holds the caller's MotionEvent itself, not a copy.
		mMotionEvent = event;
	}
	
	/**
	 * gets the OS MotionEvent
	 */
	public MotionEvent getMotionEvent()
	{
		return mMotionEvent;
	}
	
}
