// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;

/** An event (a movie, a show, a performance): its name, its start in GPS seconds (0 when none) and its search id. */
public class EventContent {

	private final String mName;
	private final long mTime;
	private final SimpleSearchFilter mSearchFilter;

	public EventContent(String name, long time, SimpleSearchFilter searchFilter) {
		mName = name;
		mTime = time;
		mSearchFilter = searchFilter;
	}

	public String getName() {
		return mName;
	}

	public long getTime() {
		return mTime;
	}

	public SimpleSearchFilter getSearchFilter() {
		return mSearchFilter;
	}
}
