package com.alvatec.map.internal.event;

import com.alvatec.map.android.internal.ScaleGesture;

/**
 * This class is used to support ScaleGestures
 */
public class ScaleEvent extends Event
{
	/** begin scale event */
	public static final int SCALE_BEGIN = 0x00000001;
	/** continued scale event */
	public static final int SCALE_CONTINUE = 0x00000002;
	/** end scale event */
	public static final int SCALE_END = 0x00000003;
	
	private ScaleGesture mScaleGesture;
	/**
	 * One of SCALE_BEGIN, SCALE_CONTINUE or SCALE_END; stored unchecked, so any other value passes
	 * through.
	 */
	private int mScaleType;
	
	/**
	 * constructor for ScaleGesture
	 * @param scaleGesture scale gesture object
	 * @param scaleType scale event type
	 */
	public ScaleEvent(ScaleGesture scaleGesture, int scaleType)
	{
		super(Event.SCALE_EVENT);
		mScaleGesture = scaleGesture;
		mScaleType = scaleType;
	}
	
	/**
	 * Gets the ScaleGesture object representing this event
	 * @return the ScaleGesture
	 */
	public ScaleGesture getScaleGesture()
	{
		return mScaleGesture;
	}
	
	/**
	 * Gets the scale event type
	 * @return gets the ScaleType
	 */
	public int getScaleType()
	{
		return mScaleType;
	}
}
