// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;

/** A search result: a place, with the filter that finds it again (its search id). */
public class POI {

	private final Place mPlace;
	private final SimpleSearchFilter mSearchFilter;

	public POI(Place place, SimpleSearchFilter searchFilter) {
		mPlace = place;
		mSearchFilter = searchFilter;
	}

	public Place getPlace() {
		return mPlace;
	}

	public SimpleSearchFilter getSearchFilter() {
		return mSearchFilter;
	}
}
