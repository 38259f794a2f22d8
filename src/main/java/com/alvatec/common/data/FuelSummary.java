package com.alvatec.common.data;

/**
 * The average and the lowest fuel price of a search.
 */
public class FuelSummary {

	private final FuelProduct mAverage;
	private final FuelProduct mLow;

	public FuelSummary(FuelProduct average, FuelProduct low) {
		mAverage = average;
		mLow = low;
	}

	public FuelProduct getAverage() {
		return mAverage;
	}

	public FuelProduct getLow() {
		return mLow;
	}
}
