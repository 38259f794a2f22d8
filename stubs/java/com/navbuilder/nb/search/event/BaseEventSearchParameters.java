// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;
import com.navbuilder.nb.search.SearchParameters;
import com.navbuilder.pal.gps.Position;
import com.navbuilder.util.DateTimeUtil;

/** What the event, venue, movie and theater searches share: a time window (GPS seconds) and the search id of a chosen result. */
public abstract class BaseEventSearchParameters extends SearchParameters {

	private long mStartTime = Long.MIN_VALUE;
	private long mEndTime = Long.MAX_VALUE;
	private SimpleSearchFilter mSearchID;

	protected BaseEventSearchParameters(Position center) {
		super(center);
	}

	protected BaseEventSearchParameters(BaseEventSearchParameters other) {
		super(other);
		mStartTime = other.mStartTime;
		mEndTime = other.mEndTime;
		mSearchID = other.mSearchID;
	}

	public void setStartTime(long time) {
		mStartTime = time;
	}

	public void setEndTime(long time) {
		mEndTime = time;
	}

	/** Narrows the search to the venue, theater or movie whose search filter this is. */
	public void setSearchID(SimpleSearchFilter searchID) {
		mSearchID = searchID;
	}

	/** @return the id of the chosen venue, theater or movie, or null */
	String getSearchID() {
		return mSearchID == null ? null : value(mSearchID, "id");
	}

	boolean inWindow(long time) {
		return time >= mStartTime && time <= mEndTime;
	}

	/** @return the start time, or the current GPS time when none is set */
	long getReferenceTime() {
		return mStartTime != Long.MIN_VALUE ? mStartTime
				: DateTimeUtil.getGpsServerTimeFromJavaTime(System.currentTimeMillis());
	}

	/** @return what says which list of results a page belongs to: the next/previous page of another list starts anew */
	String query() {
		return getClass().getSimpleName() + '|' + getSearchID() + '|' + mStartTime + '|' + mEndTime;
	}

	/** @return the value of the filter's pair with the key, or null */
	static String value(SimpleSearchFilter filter, String key) {
		for (int i = 0; i < filter.getFilterCount(); i++) {
			if (filter.getSearchPair(i).getKey().equals(key)) {
				return filter.getSearchPair(i).getValue();
			}
		}
		return null;
	}
}
