package com.alvatec.common.data;

/**
 * The weather observed at a place.
 */
public class WeatherPOI extends POI {

	private final com.navbuilder.nb.data.WeatherPOI mWeather;

	public WeatherPOI(com.navbuilder.nb.data.WeatherPOI poi) {
		// One object backs both the POI fields and the weather getters below, so they always
		// describe the same place.
		super(poi);
		mWeather = poi;
	}

	/**
	 * @return the sky condition, e.g. "Sunny"
	 */
	public String getCondition() {
		return mWeather.getCondition();
	}

	/**
	 * @return degrees Celsius
	 */
	public double getTemperature() {
		return mWeather.getTemperature();
	}

	/**
	 * @return relative humidity in percent
	 */
	public int getHumidity() {
		return mWeather.getHumidity();
	}

	/**
	 * @return wind speed in km/h
	 */
	public double getWindSpeed() {
		return mWeather.getWindSpeed();
	}
}
