/*
 * Wraps a NavBuilder map location and passes every read and write through to it, so changes made
 * here also show in the wrapped object and in any Place built around it.
 */
package com.alvatec.common.data;

import com.alvatec.common.NBIObject;

/**
 * An address with its position. A latitude or longitude of -999 means it is not known.
 */
public class MapLocation implements NBIObject {

	private final com.navbuilder.nb.data.MapLocation mLocation;

	public MapLocation() {
		// Wraps a fresh NavBuilder location; Place(Location) starts from one and sets only the
		// coordinates that the fix marks valid.
		this(new com.navbuilder.nb.data.MapLocation());
	}

	public MapLocation(com.navbuilder.nb.data.MapLocation location) {
		mLocation = location;
	}

	public Object getInternalObject() {
		return mLocation;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public void setLatitude(double latitude) {
		mLocation.setLatitude(latitude);
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public void setLongitude(double longitude) {
		mLocation.setLongitude(longitude);
	}

	public void setLatLon(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public String getAreaName() {
		return mLocation.getAreaName();
	}

	public String getAirport() {
		return mLocation.getAirport();
	}

	/**
	 * @return the house number
	 */
	public String getAddress() {
		// Pin joins it with the street, so "12" and "Main St" give "12 Main St".
		return mLocation.getAddress();
	}

	public String getStreet() {
		return mLocation.getStreet();
	}

	public String getCity() {
		return mLocation.getCity();
	}

	public String getState() {
		return mLocation.getState();
	}

	public String getPostalCode() {
		return mLocation.getPostalCode();
	}

	public String getCountry() {
		return mLocation.getCountry();
	}
}
