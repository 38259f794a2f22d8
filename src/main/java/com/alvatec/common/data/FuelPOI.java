/*
 * Wraps a NavBuilder fuel POI, which is also kept here in its own type to count and read its fuel
 * products.
 */
package com.alvatec.common.data;

/**
 * A fuel station with the products it sells.
 */
public class FuelPOI extends POI {

	private final com.navbuilder.nb.data.FuelPOI mFuelPOI;

	public FuelPOI(com.navbuilder.nb.data.FuelPOI poi) {
		super(poi);
		mFuelPOI = poi;
	}

	public int getFuelProductCount() {
		return mFuelPOI.getFuelCount();
	}

	public FuelProduct getFuelProduct(int index) throws IndexOutOfBoundsException {
		// Each call wraps the fuel in a new FuelProduct.
		return new FuelProduct(mFuelPOI.getFuel(index));
	}
}
