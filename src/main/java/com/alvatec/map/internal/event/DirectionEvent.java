package com.alvatec.map.internal.event;

/**
 * 
 * direction pad event
 * 
 */
public class DirectionEvent extends Event
{
	/** dpad up numeric value */
	public static final int DIRECTIONAL_DPAD_UP 	= 0x13 /*19*/;
	/** dpad down numeric value */
	public static final int DIRECTIONAL_DPAD_DOWN 	= 0x14 /*20*/;
	/** dpad left numeric value */
	public static final int DIRECTIONAL_DPAD_LEFT 	= 0x15 /*21*/;
	/** dpad right numeric value */
	public static final int DIRECTIONAL_DPAD_RIGHT 	= 0x16 /*22*/;
	/** dpad center numeric value */
	public static final int DIRECTIONAL_DPAD_CENTER = 0x17 /*23*/;

	/** event type up, down, long press types */
	public static final int DIRECTIONAL_TYPE_DOWN = 1;
	/**
	 * Type codes for the eventType argument; any other value makes isKeyDown, isKeyUp and
	 * isKeyLongPress all false.
	 */
	public static final int DIRECTIONAL_TYPE_UP = 2;
	public static final int DIRECTIONAL_TYPE_LONG_PRESS = 3;
	
	/** the OS KeyEvent */
	private android.view.KeyEvent mKeyEvent;
	/** the event type */
	private int mEventType;
	
	/**
	 * constructor
	 * 
	 * @param event the OS KeyEvent
	 */
	public DirectionEvent(android.view.KeyEvent event, int keyCode, int eventType)
	{
		// keyCode is not stored; read it from getKeyEvent() when needed.
		super(Event.DPAD_EVENT);
		mKeyEvent = event;
		mEventType = eventType;
	}
	
	/**
	 * gets the OS KeyEvent
	 */
	public android.view.KeyEvent getKeyEvent()
	{
		return mKeyEvent;
	}
	
	public int getEventType()
	{
		return mEventType;
	}
	
	public boolean isKeyDown()
	{
		return (mEventType == DIRECTIONAL_TYPE_DOWN);
	}
	
	public boolean isKeyUp()
	{
		return (mEventType == DIRECTIONAL_TYPE_UP);
	}
	
	public boolean isKeyLongPress()
	{
		return (mEventType == DIRECTIONAL_TYPE_LONG_PRESS);
	}
}
