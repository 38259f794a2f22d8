/*
 * Bridges the navbuilder POI search callback to the caller's POISearchListener. It wraps the raw
 * result in POISearchInformationImpl and passes along the POISearchRequest stored by
 * RequestListenerImpl.
 */
package com.alvatec.map.search.poi;

import com.navbuilder.nb.search.poi.POISearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class POISearchListenerImpl extends RequestListenerImpl implements com.navbuilder.nb.search.poi.POISearchListener {

	public POISearchListenerImpl(POISearchRequest nbiHandler, POISearchListener nbiListener) {
		super(nbiHandler, nbiListener);
	}

	@Override
	public void onLocalSearch(
			com.navbuilder.nb.search.poi.POISearchInformation information,
			POISearchHandler jccRequest) {
		// The casts of mListener and mRequest hold because the constructor accepts only a
		// POISearchRequest and a POISearchListener.
		NbiQALogger.logNbiApiCall((byte) 2, "POISearchListenerImpl.onLocalSearch()", "");
		((POISearchListener)mListener).onLocalSearch(new POISearchInformationImpl(information), (POISearchRequest)mRequest);
		NbiQALogger.logNbiApiCall((byte) 3, "POISearchListenerImpl.onLocalSearch()", "");
	}	
}
