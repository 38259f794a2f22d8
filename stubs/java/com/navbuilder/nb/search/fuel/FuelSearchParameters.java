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

	public String getFuelType() {
		return mFuelType;
	}

	public void setFuelType(String fuelType) {
		mFuelType = fuelType;
	}
}
