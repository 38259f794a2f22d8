// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchInformation;
import com.navbuilder.nb.search.event.EventSearchListener;

/** Hands the event search handler's callbacks on; the other event, venue, movie and theater adapters are this one. */
public class NBEventSearchListener extends NBListenerAdapter<EventSearchListener> implements EventSearchListener {

	public NBEventSearchListener(EventSearchListener listener) {
		super(listener);
	}

	public void onEventSearch(EventSearchInformation information, EventSearchHandler handler) {
		mListener.onEventSearch(information, handler);
	}
}
