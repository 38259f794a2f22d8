// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.geocode;

import com.navbuilder.nb.data.MapLocation;

/** The address found. */
public class ReverseGeocodeInformation {

	private final MapLocation mLocation;

	public ReverseGeocodeInformation(MapLocation location) {
		mLocation = location;
	}

	public MapLocation getLocation() {
		return mLocation;
	}
}
