// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.event.EventSearchListener;

public class NBTheaterShowtimeSearchListener extends NBEventSearchListener {

	public NBTheaterShowtimeSearchListener(EventSearchListener listener) {
		super(listener);
	}
}
