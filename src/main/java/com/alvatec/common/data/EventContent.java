package com.alvatec.common.data;

import com.alvatec.common.NBIObject;
import com.navbuilder.util.DateTimeUtil;

import java.util.Date;

/**
 * An event (a movie, a show, a performance): its name and, where it has one, its start time.
 */
public class EventContent implements NBIObject {

	private final com.navbuilder.nb.data.EventContent mContent;

	public EventContent(com.navbuilder.nb.data.EventContent content) {
		mContent = content;
	}

	public Object getInternalObject() {
		return mContent;
	}

	public String getName() {
		return mContent.getName();
	}

	/**
	 * @return the start time, or null if the event has none
	 */
	public Date getTime() {
		long time = mContent.getTime();
		return time == 0 ? null : new Date(DateTimeUtil.getJavaTimeFromGPSTime(time));
	}
}
