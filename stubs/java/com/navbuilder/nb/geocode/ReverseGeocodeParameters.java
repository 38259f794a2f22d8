// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.geocode;

import com.navbuilder.pal.gps.Position;

/** The point whose address is asked for. */
public class ReverseGeocodeParameters implements Position {

	private final double mLatitude;
	private final double mLongitude;

	public ReverseGeocodeParameters(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The data set's addresses all lie on roads. */
	public void setRoutable(boolean routable) {
	}
}
