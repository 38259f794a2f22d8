// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.weather;

import com.navbuilder.nb.NBHandlerListener;

public interface WeatherSearchListener extends NBHandlerListener {

	public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchHandler handler);
}
