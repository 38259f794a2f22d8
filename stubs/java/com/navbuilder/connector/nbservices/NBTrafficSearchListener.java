// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.traffic.TrafficSearchHandler;
import com.navbuilder.nb.search.traffic.TrafficSearchInformation;
import com.navbuilder.nb.search.traffic.TrafficSearchListener;

public class NBTrafficSearchListener extends NBListenerAdapter<TrafficSearchListener> implements TrafficSearchListener {

	public NBTrafficSearchListener(TrafficSearchListener listener) {
		super(listener);
	}

	public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler handler) {
		mListener.onTrafficSearch(information, handler);
	}
}
