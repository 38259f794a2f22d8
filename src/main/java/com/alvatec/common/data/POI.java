/*
 * Wraps a NavBuilder POI; each getPlace call builds a new Place, and EventPOI and FuelPOI extend
 * it.
 */
package com.alvatec.common.data;

import com.alvatec.common.NBIObject;

/**
 * A search result: a {@link Place}.
 */
public class POI implements NBIObject {

	private final com.navbuilder.nb.data.POI mPOI;

	public POI(com.navbuilder.nb.data.POI poi) {
		mPOI = poi;
	}

	public Object getInternalObject() {
		return mPOI;
	}

	public Place getPlace() {
		return new Place(mPOI.getPlace());
	}
}
