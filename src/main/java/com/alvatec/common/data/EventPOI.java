/*
 * Wraps a NavBuilder event POI, keeping its event place so that events can be counted and read by
 * index.
 */
package com.alvatec.common.data;

/**
 * A venue or theater with the events held there.
 */
public class EventPOI extends POI {

	private final com.navbuilder.nb.data.EventPlace mEventPlace;

	public EventPOI(com.navbuilder.nb.data.EventPOI poi) {
		super(poi);
		mEventPlace = poi.getEventPlace();
	}

	public int getEventCount() {
		return mEventPlace.getEventsCount();
	}

	public EventContent getEvent(int index) throws IndexOutOfBoundsException {
		// Each call builds a new EventContent wrapper.
		return new EventContent(mEventPlace.getEvent(index));
	}
}
