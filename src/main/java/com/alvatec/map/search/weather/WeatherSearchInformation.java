package com.alvatec.map.search.weather;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.WeatherPOI;

/**
 * Result of a weather search; getWeatherPOI may return null.
 */
public interface WeatherSearchInformation extends NBIInformation {
	
	/**
	 * @return POI which stores weather information.
	 */
	public WeatherPOI getWeatherPOI();
}
