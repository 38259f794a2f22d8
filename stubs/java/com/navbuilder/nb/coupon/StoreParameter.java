// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A store search near a position, narrowed by filter pairs, one page at a time. */
public class StoreParameter extends FilterParameter {

	public StoreParameter() {
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public StoreParameter(StoreParameter other) {
		super(other);
	}
}
