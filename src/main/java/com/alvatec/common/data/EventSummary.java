package com.alvatec.common.data;

import com.alvatec.common.NBIObject;

/**
 * How many events of one category start at one time.
 */
public class EventSummary implements NBIObject {

	private final com.navbuilder.nb.data.EventSummary mSummary;

	public EventSummary(com.navbuilder.nb.data.EventSummary summary) {
		mSummary = summary;
	}

	public Object getInternalObject() {
		return mSummary;
	}

	public EventCategory getCategory() {
		return new EventCategory(mSummary.getCategoryCode(), mSummary.getCategoryName());
	}

	/**
	 * @return the start time in GPS seconds, as event searches take it
	 */
	public long getTime() {
		return mSummary.getTime();
	}

	public int getCount() {
		return mSummary.getCount();
	}
}
