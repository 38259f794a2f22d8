// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.analytics;

import com.navbuilder.nb.coupon.Coupon;
import com.navbuilder.nb.coupon.Store;

/** An action taken on a coupon (view, call, navigate, url), optionally at a store. */
public class CouponActionEvent {

	private final String mAction;
	private final Coupon mCoupon;
	private Store mStore;

	public CouponActionEvent(String action, Coupon coupon) {
		mAction = action;
		mCoupon = coupon;
	}

	public void setStore(Store store) {
		mStore = store;
	}
}
