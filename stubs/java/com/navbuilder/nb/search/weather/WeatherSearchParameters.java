// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.weather;

import com.navbuilder.nb.search.SearchParameters;
import com.navbuilder.pal.gps.Position;

/** A search for the weather nearest a point. */
public class WeatherSearchParameters extends SearchParameters {

	public WeatherSearchParameters(Position center) {
		super(center);
	}
}
