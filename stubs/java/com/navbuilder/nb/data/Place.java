// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

/** A named place at a map location. */
public class Place {

	private String mName;
	private MapLocation mLocation;

	public Place(String name, MapLocation location) {
		mName = name;
		mLocation = location;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public MapLocation getLocation() {
		return mLocation;
	}
}
