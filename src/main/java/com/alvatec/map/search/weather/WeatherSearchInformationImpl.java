/*
 * Adapts the navbuilder weather search result to WeatherSearchInformation. It converts the
 * result's weather POI into this package's WeatherPOI and forwards result-state and more-results
 * queries to the wrapped object.
 */
package com.alvatec.map.search.weather;

import com.alvatec.common.NBIObject;
import com.alvatec.common.data.WeatherPOI;
import com.alvatec.common.internal.NbiQALogger;

class WeatherSearchInformationImpl implements WeatherSearchInformation, NBIObject {

	private com.navbuilder.nb.search.weather.WeatherSearchInformation mInfo;
	
	public WeatherSearchInformationImpl(Object impl) {
		// An object of any other type fails here with ClassCastException.
		mInfo = (com.navbuilder.nb.search.weather.WeatherSearchInformation)impl;
	}
	
	@Override
	public WeatherPOI getWeatherPOI() {
		NbiQALogger.logNbiApiCall((byte) 0, "WeatherSearchInformationImpl.getWeatherPOI()", "");
		com.navbuilder.nb.data.WeatherPOI jccPOI = mInfo.getWeatherPOI();
		// A missing weather POI is returned as null and is not wrapped, so callers must check for
		// null.
		WeatherPOI poi = jccPOI != null ? new WeatherPOI(jccPOI) : null;
		NbiQALogger.logNbiApiCall((byte) 1, "WeatherSearchInformationImpl.getWeatherPOI()", "");
		return poi;
	}

	public Object getResultState() {
		return mInfo.getResultState();
	}

	@Override
	public boolean hasMoreResults() {
		NbiQALogger.logNbiApiCall((byte) 0, "WeatherSearchInformationImpl.hasMoreResults()", "");
		boolean ret = mInfo.hasMoreResults();
		NbiQALogger.logNbiApiCall((byte) 1, "WeatherSearchInformationImpl.hasMoreResults()", "" + ret);
		return ret;
	}

	@Override
	public Object getInternalObject() {
		return mInfo;
	}
}
