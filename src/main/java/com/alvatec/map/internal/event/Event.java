package com.alvatec.map.internal.event;

/**
 * Base of all events. Each subclass passes a fixed type code, so receivers can switch on getType()
 * and cast to the matching subclass.
 */
public abstract class Event
{
	/** OS key event */
	public static final int KEY_EVENT = 1;
	/** OS touch event */
	public static final int TOUCH_EVENT = 2;
	/** OS gesture event */
	public static final int GESTURE_EVENT = 3;
	/** key direction event */
	public static final int DPAD_EVENT = 4;
	/** OS trackball event */
	public static final int TRACKBALL_EVENT = 5;
	/** update event */
	public static final int UPDATE_EVENT = 6;
	/** OS scale event */
	public static final int SCALE_EVENT = 7;
	
	/** event type */
	private int mEventType;
	
	protected Event(int eventType)
	{
		// Fixed at construction; there is no setter.
		mEventType = eventType;
	}

	/**
	 * Gets the event type code.  Use this in the receiving classes to determine which type of
	 * object to interpet the object as
	 * @return integer.  values can be one of the defined constants in the Event class
	 */
	public int getType()
	{
		return mEventType;
	}
}
