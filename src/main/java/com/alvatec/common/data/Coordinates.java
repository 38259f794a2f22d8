package com.alvatec.common.data;

/**
 * A latitude/longitude pair in degrees.
 */
public class Coordinates {

	private double mLatitude;
	private double mLongitude;

	public Coordinates(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/**
	 * @return true if other is at the same latitude and longitude.
	 */
	public boolean equal(Coordinates other) {
		return other != null && other.mLatitude == mLatitude && other.mLongitude == mLongitude;
	}
}
