// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** Finds the stores near the position with coupons that pass the filter (navbuilder/stores.txt, coupons.txt). */
public class CouponHandler extends CouponServerHandler<CouponListener> {

	public CouponHandler(CouponListener listener) {
		super(listener);
	}

	public void startRequest(final CouponParameter params) {
		post(() -> mListener.onCoupon(new CouponInformation(find(params), params), this));
	}
}
