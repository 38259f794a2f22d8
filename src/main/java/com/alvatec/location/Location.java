package com.alvatec.location;

/**
 * A position fix: latitude, longitude, accuracy radius in metres and heading in degrees.
 * {@link #getValid()} returns flags saying which values are set.
 */
public class Location {

	public static final int VALID_LATITUDE = 1;
	public static final int VALID_LONGITUDE = 2;
	public static final int VALID_ACCURACY = 4;
	public static final int VALID_HEADING = 8;

	private double mLatitude;
	private double mLongitude;
	private int mAccuracy;
	private double mHeading;
	private int mValid;

	/** An empty location, nothing valid. */
	public Location() {
	}

	/**
	 * @param heading degrees clockwise from north, negative when unknown
	 */
	public Location(double latitude, double longitude, int accuracy, double heading) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAccuracy = accuracy;
		mHeading = heading;
		mValid = VALID_LATITUDE | VALID_LONGITUDE | VALID_ACCURACY | (heading >= 0 ? VALID_HEADING : 0);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getAccuracy() {
		return mAccuracy;
	}

	public double getHeading() {
		return mHeading;
	}

	public int getValid() {
		return mValid;
	}
}
