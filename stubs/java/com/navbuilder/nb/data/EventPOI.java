// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;

/** A search result that holds events. */
public class EventPOI extends POI {

	public EventPOI(EventPlace place, SimpleSearchFilter searchFilter) {
		super(place, searchFilter);
	}

	public EventPlace getEventPlace() {
		return (EventPlace) getPlace();
	}
}
