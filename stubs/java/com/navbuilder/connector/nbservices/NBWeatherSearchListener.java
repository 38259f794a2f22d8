// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.weather.WeatherSearchListener;
import com.navbuilder.nb.search.weather.WeatherSearchInformation;
import com.navbuilder.nb.search.weather.WeatherSearchHandler;

public class NBWeatherSearchListener extends NBListenerAdapter<WeatherSearchListener> implements WeatherSearchListener {

	public NBWeatherSearchListener(WeatherSearchListener listener) {
		super(listener);
	}

	public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchHandler handler) {
		mListener.onWeatherSearch(information, handler);
	}
}
