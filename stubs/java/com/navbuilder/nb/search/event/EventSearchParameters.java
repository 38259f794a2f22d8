// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;
import com.navbuilder.pal.gps.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * An event search: by keyword, event category codes and rating in a region and time window. It answers with
 * a summary (how many events of each category start at each time) unless its search filter holds the pair
 * proxmatch=1: then with the venues of those events, nearest first.
 */
public class EventSearchParameters extends BaseEventSearchParameters {

	private final List<String> mEventTypes = new ArrayList<String>();
	private String mEventRating;
	private final SimpleSearchFilter mSearchFilter = new SimpleSearchFilter("event");

	public EventSearchParameters(Position center) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public EventSearchParameters(EventSearchParameters other) {
		super(other);
		mEventTypes.addAll(other.mEventTypes);
		mEventRating = other.mEventRating;
		for (int i = 0; i < other.mSearchFilter.getFilterCount(); i++) {
			mSearchFilter.addSearchPair(other.mSearchFilter.getSearchPair(i));
		}
	}

	public void clearAllEventTypes() {
		mEventTypes.clear();
	}

	public void addEventType(String code) {
		mEventTypes.add(code);
	}

	List<String> getEventTypes() {
		return mEventTypes;
	}

	/** @param rating "All" or "KidFriendly" */
	public void setEventRating(String rating) {
		mEventRating = rating;
	}

	String getEventRating() {
		return mEventRating;
	}

	public SimpleSearchFilter getSearchFilter() {
		return mSearchFilter;
	}

	boolean isProximityMatch() {
		return "1".equals(value(mSearchFilter, "proxmatch"));
	}

	String query() {
		return super.query() + '|' + isProximityMatch() + '|' + mEventTypes;
	}
}
