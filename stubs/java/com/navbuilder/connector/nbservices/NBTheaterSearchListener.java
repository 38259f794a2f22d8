// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.event.EventSearchListener;

public class NBTheaterSearchListener extends NBEventSearchListener {

	public NBTheaterSearchListener(EventSearchListener listener) {
		super(listener);
	}
}
