/*
 * Wraps a navbuilder reverse geocode result and returns its location as a MapLocation. Only code
 * in this package can build one.
 */
package com.alvatec.map.geocode;

import com.alvatec.common.NBIObject;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.internal.NbiQALogger;

/**
 * The address found by a ReverseGeocodeRequest.
 */
public class ReverseGeocodeInformation implements NBIObject {

	private com.navbuilder.nb.geocode.ReverseGeocodeInformation mJccInformation;

	ReverseGeocodeInformation(Object impl) {
		mJccInformation = (com.navbuilder.nb.geocode.ReverseGeocodeInformation) impl;
	}

	public MapLocation getMapLocation() {
		NbiQALogger.logNbiApiCall((byte) 0, "ReverseGeocodeInformation.getMapLocation()", "");
		// A new MapLocation is built on each call.
		MapLocation location = new MapLocation(mJccInformation.getLocation());
		NbiQALogger.logNbiApiCall((byte) 1, "ReverseGeocodeInformation.getMapLocation()", "");
		return location;
	}

	@Override
	public Object getInternalObject() {
		return mJccInformation;
	}
}
