// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.poi.POISearchListener;
import com.navbuilder.nb.search.poi.POISearchInformation;
import com.navbuilder.nb.search.poi.POISearchHandler;

public class NBPOISearchRequestListener extends NBListenerAdapter<POISearchListener> implements POISearchListener {

	public NBPOISearchRequestListener(POISearchListener listener) {
		super(listener);
	}

	public void onLocalSearch(POISearchInformation information, POISearchHandler handler) {
		mListener.onLocalSearch(information, handler);
	}
}
