// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.weather;

import com.navbuilder.nb.data.WeatherPOI;
import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** The weather found, if any. */
public class WeatherSearchInformation extends SearchInformation {

	public WeatherSearchInformation(List<WeatherPOI> found, WeatherSearchParameters params) {
		super(found, params);
	}

	/** @return null if no weather was found */
	public WeatherPOI getWeatherPOI() {
		return getResultCount() == 0 ? null : (WeatherPOI) getResult(0);
	}
}
