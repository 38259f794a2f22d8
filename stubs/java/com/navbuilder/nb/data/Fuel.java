// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

/** A fuel product with its price per unit. */
public class Fuel {

	private final String mProduct;
	private final double mPrice;
	private final String mUnits;

	public Fuel(String product, double price, String units) {
		mProduct = product;
		mPrice = price;
		mUnits = units;
	}

	public String getProduct() {
		return mProduct;
	}

	public double getPrice() {
		return mPrice;
	}

	public String getUnits() {
		return mUnits;
	}
}
