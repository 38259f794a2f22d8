/*
 * Bridges the navbuilder weather search callback to the caller's WeatherSearchListener. It wraps
 * the raw result in WeatherSearchInformationImpl and passes the WeatherSearchRequest kept by
 * RequestListenerImpl.
 */
package com.alvatec.map.search.weather;

import com.navbuilder.nb.search.weather.WeatherSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class WeatherSearchListenerImpl extends RequestListenerImpl
		implements com.navbuilder.nb.search.weather.WeatherSearchListener {

	public WeatherSearchListenerImpl(WeatherSearchRequest nbiHandler, WeatherSearchListener nbiListener) {
		super(nbiHandler, nbiListener);		
	}

	@Override
	public void onWeatherSearch(
			com.navbuilder.nb.search.weather.WeatherSearchInformation information,
			WeatherSearchHandler jccHandler) {
		// The casts below hold because the constructor accepts only a WeatherSearchRequest and a
		// WeatherSearchListener; the callback is logged before and after.
		NbiQALogger.logNbiApiCall((byte) 2, "WeatherSearchListenerImpl.onWeatherSearch()", "");
		((WeatherSearchListener)mListener).onWeatherSearch(new WeatherSearchInformationImpl(information), (WeatherSearchRequest)mRequest);
		NbiQALogger.logNbiApiCall((byte) 3, "WeatherSearchListenerImpl.onWeatherSearch()", "");
	}
}
