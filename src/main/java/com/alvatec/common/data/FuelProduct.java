/*
 * Wraps a NavBuilder fuel entry, passing its product name, price and units straight through;
 * FuelPOI and FuelSummary hand these wrappers out.
 */
package com.alvatec.common.data;

import com.alvatec.common.NBIObject;

/**
 * A fuel product with its price per unit.
 */
public class FuelProduct implements NBIObject {

	private final com.navbuilder.nb.data.Fuel mFuel;

	public FuelProduct(com.navbuilder.nb.data.Fuel fuel) {
		mFuel = fuel;
	}

	public Object getInternalObject() {
		return mFuel;
	}

	public String getProduct() {
		return mFuel.getProduct();
	}

	/**
	 * The price is per the unit that getUnits names.
	 */
	public double getPrice() {
		return mFuel.getPrice();
	}

	public String getUnits() {
		return mFuel.getUnits();
	}
}
