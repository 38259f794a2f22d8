// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A coupon search near a position, narrowed by filter pairs, one page at a time. */
public class CouponParameter extends FilterParameter {

	public CouponParameter() {
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public CouponParameter(CouponParameter other) {
		super(other);
	}
}
