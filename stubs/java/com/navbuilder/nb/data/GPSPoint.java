// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.pal.gps.Position;

/** A latitude/longitude point in degrees. */
public class GPSPoint implements Position {

	private final double mLatitude;
	private final double mLongitude;

	public GPSPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
