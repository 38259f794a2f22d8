// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.traffic;

import com.navbuilder.nb.NBHandlerListener;

public interface TrafficSearchListener extends NBHandlerListener {

	public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler handler);
}
