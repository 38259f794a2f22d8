package com.alvatec.map.internal.event;

/**
 * 
 * KeyEvent
 * 
 */
public class KeyEvent extends Event
{
	/**
	 * Type codes start at 0, so an event built without a type reads as KEY_EVENT_TYPE_DOWN.
	 */
	public static final int KEY_EVENT_TYPE_DOWN = 0;
	public static final int KEY_EVENT_TYPE_UP = 1;
	public static final int KEY_EVENT_TYPE_MULTIPLE = 2;
	public static final int KEY_EVENT_TYPE_PREIME = 3;
	public static final int KEY_EVENT_TYPE_LONGPRESS = 4;
	public static final int KEY_EVENT_TYPE_SHORTCUT = 5;
	                                                
	
	/** the OS KeyEvent */
	private android.view.KeyEvent mKeyEvent;
	private int mKeyEventType;
	private int mKeyRepeatCount;
	private int mKeyDirectionalType;
	
	/** default ctor */
	public KeyEvent()
	{
		// getKeyEvent() returns null, the type reads as DOWN and the repeat count is 0.
		super(Event.KEY_EVENT);
	}
	
	/**
	 * constructor
	 * 
	 * @param event the OS KeyEvent
	 */
	public KeyEvent(android.view.KeyEvent event)
	{
		super(Event.KEY_EVENT);
		mKeyEvent = event;
	}
	
	/**
	 * constructor
	 * 
	 * @param event the OS KeyEvent
	 * @param eventType the event type (KEY_EVENT_TYPE_DOWN, KEY_EVENT_TYPE_UP, KEY_EVENT_TYPE_MULTIPLE)
	 */
	public KeyEvent(android.view.KeyEvent event, int eventType)
	{
		// The OS event is named in full because this class shares the simple name KeyEvent.
		super(Event.KEY_EVENT);
		mKeyEvent = event;
		mKeyEventType = eventType;
	}
	
	/**
	 * constructor
	 * 
	 * @param event the OS KeyEvent
	 * @param eventType the event type (KEY_EVENT_TYPE_DOWN, KEY_EVENT_TYPE_UP, KEY_EVENT_TYPE_MULTIPLE)
	 * @param keyRepeatCount the repeat count for multiple key presses
	 */
	public KeyEvent(android.view.KeyEvent event, int eventType, int keyRepeatCount)
	{
		super(Event.KEY_EVENT);
		mKeyEvent = event;
		mKeyEventType = eventType;
		// Only this constructor sets the repeat count; the others leave it 0.
		mKeyRepeatCount = keyRepeatCount;
	}
	
	/**
	 * gets the OS KeyEvent
	 */
	public android.view.KeyEvent getKeyEvent()
	{
		return mKeyEvent;
	}
	
	/**
	 * gets the KeyEventType
	 */
	public int getKeyEventType()
	{
		return mKeyEventType;
	}
	
	/**
	 * gets the Multiple KeyEventType repeat count
	 */
	public int getKeyRepeatCount()
	{
		return mKeyRepeatCount;
	}
	
	/**
	 * gets the KeyEventDirectionalType: up, down, center, prime
	 */
	public int getKeyDirectionalType()
	{
		return mKeyDirectionalType;
	}
	
}
