/*
 * Callback interface receiving weather search results with the request that produced them.
 */
package com.alvatec.map.search.weather;

import com.alvatec.common.NBIListener;

public interface WeatherSearchListener extends NBIListener {
	
	public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchRequest request);
}
