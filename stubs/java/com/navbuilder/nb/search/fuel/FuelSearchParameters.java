// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.fuel;

import com.navbuilder.nb.search.SearchParameters;
import com.navbuilder.pal.gps.Position;

/** A search for the stations that sell a fuel type ("r" gasoline, "d" diesel, "e" ethanol). */
public class FuelSearchParameters extends SearchParameters {

	private String mFuelType;

	/** @param scheme the search scheme; the data set has one */
	public FuelSearchParameters(Position center, String scheme) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public FuelSearchParameters(FuelSearchParameters other) {
		super(other);
		mFuelType = other.mFuelType;
	}

	public String getFuelType() {
		return mFuelType;
	}

	public void setFuelType(String fuelType) {
		mFuelType = fuelType;
	}
}
