// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;

/** The weather observed at a place. */
public class WeatherPOI extends POI {

	private final String mCondition;
	private final double mTemperature;
	private final int mHumidity;
	private final double mWindSpeed;

	public WeatherPOI(Place place, SimpleSearchFilter searchFilter, String condition, double temperature,
			int humidity, double windSpeed) {
		super(place, searchFilter);
		mCondition = condition;
		mTemperature = temperature;
		mHumidity = humidity;
		mWindSpeed = windSpeed;
	}

	public String getCondition() {
		return mCondition;
	}

	public double getTemperature() {
		return mTemperature;
	}

	public int getHumidity() {
		return mHumidity;
	}

	public double getWindSpeed() {
		return mWindSpeed;
	}
}
