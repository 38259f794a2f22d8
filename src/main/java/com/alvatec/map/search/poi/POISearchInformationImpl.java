/*
 * Adapts the navbuilder POI search result object to this package's POISearchInformation by
 * forwarding each query to the wrapped object. Calls to getResultCount, getPOI and hasMoreResults
 * are logged before and after they are forwarded.
 */
package com.alvatec.map.search.poi;

import com.alvatec.common.data.POI;
import com.alvatec.common.internal.NbiQALogger;

class POISearchInformationImpl implements POISearchInformation {

	private com.navbuilder.nb.search.poi.POISearchInformation mJccInformation;
	
	public POISearchInformationImpl(Object impl) {
		// An object of any other type fails here with ClassCastException. getInternalObject
		// returns this same reference, and POISearchRequest casts it back when it builds a
		// follow-up request.
		mJccInformation = (com.navbuilder.nb.search.poi.POISearchInformation)impl;
	}
	
	@Override
	public Object getInternalObject() {
		return mJccInformation;
	}

	
	@Override
	public int getResultCount() {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchInformationImpl.getResultCount()", "");
		int count = mJccInformation.getResultCount();
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchInformationImpl.getResultCount()", "" + count);
		return count;
	}


	@Override
	public POI getPOI(int index) throws IndexOutOfBoundsException {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchInformationImpl.getPOI()", index + "");
		// No bounds check is made here: the index goes straight to the wrapped result, and each
		// call builds a new POI wrapper.
		POI poi = new POI(mJccInformation.getPOI(index));
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchInformationImpl.getPOI()", "");
		return poi;
	}

	
	public Object getResultState() {
		return mJccInformation.getResultState();
	}

	@Override
	public boolean hasMoreResults() {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchInformationImpl.hasMoreResults()", "");
		boolean ret = mJccInformation.hasMoreResults();
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchInformationImpl.hasMoreResults()", "" + ret);
		return ret;
	}

	
}
