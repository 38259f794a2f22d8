// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.fuel;

import com.navbuilder.nb.data.Fuel;
import com.navbuilder.nb.data.FuelPOI;
import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** A page of stations, each with the price of the asked fuel, and the average and lowest price of the page. */
public class FuelSearchInformation extends SearchInformation {

	private Fuel mLow;
	private Fuel mAverage;

	public FuelSearchInformation(List<FuelPOI> all, FuelSearchParameters params) {
		super(all, params);
		double sum = 0;
		for (int i = 0; i < getResultCount(); i++) {
			Fuel fuel = getFuelPOI(i).getFuel(0);
			sum += fuel.getPrice();
			if (mLow == null || fuel.getPrice() < mLow.getPrice()) {
				mLow = fuel;
			}
		}
		if (mLow != null) {
			mAverage = new Fuel(mLow.getProduct(), Math.round(sum * 1000 / getResultCount()) / 1000.0, mLow.getUnits());
		}
	}

	public FuelPOI getFuelPOI(int index) throws IndexOutOfBoundsException {
		return (FuelPOI) getResult(index);
	}

	/** @return null if the page is empty */
	public Fuel getAverage() {
		return mAverage;
	}

	/** @return null if the page is empty */
	public Fuel getLow() {
		return mLow;
	}
}
