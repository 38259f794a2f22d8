// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

import com.navbuilder.nb.internal.data.SimpleSearchFilter;

import java.util.Vector;

/** A fuel station with the products it sells. */
public class FuelPOI extends POI {

	private final Vector<Fuel> mFuels = new Vector<Fuel>();

	public FuelPOI(Place place, SimpleSearchFilter searchFilter) {
		super(place, searchFilter);
	}

	public void addFuel(Fuel fuel) {
		mFuels.addElement(fuel);
	}

	public int getFuelCount() {
		return mFuels.size();
	}

	public Fuel getFuel(int index) {
		return mFuels.elementAt(index);
	}
}
