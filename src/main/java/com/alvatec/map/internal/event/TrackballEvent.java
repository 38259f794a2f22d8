package com.alvatec.map.internal.event;

import android.view.MotionEvent;

/**
 * 
 * Trackball event
 * 
 */
public class TrackballEvent extends Event
{
	/** OS event */
	private MotionEvent mMotionEvent;
	
	/** default ctor */
	public TrackballEvent()
	{
		// getMotionEvent() returns null for an event built here.
		super(Event.TRACKBALL_EVENT);
	}
	
	/**
	 * constructor
	 * 
	 * @param event the OS MotionEvent object
	 */
	public TrackballEvent(MotionEvent event)
	{
		super(Event.TRACKBALL_EVENT);
		mMotionEvent = event;
	}
	
	/**
	 * constructor
	 * 
	 * @param event the OS MotionEvent object
	 * @param eventType the event type (not stored)
	 */
	public TrackballEvent(MotionEvent event, int eventType)
	{
		super(Event.TRACKBALL_EVENT);
		// eventType is accepted but not stored, so this acts like the one-argument constructor.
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
