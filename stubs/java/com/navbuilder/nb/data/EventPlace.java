// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import java.util.Vector;

/** A venue or theater with the events held there. */
public class EventPlace extends Place {

	private final Vector<EventContent> mEvents = new Vector<EventContent>();

	public EventPlace(String name, MapLocation location) {
		super(name, location);
	}

	public void addEvent(EventContent event) {
		mEvents.addElement(event);
	}

	public int getEventsCount() {
		return mEvents.size();
	}

	public EventContent getEvent(int index) {
		return mEvents.elementAt(index);
	}
}
