// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A store with the coupons it offers. */
public interface StoreCoupons {

	public Store getStore();

	public int getCouponCount();

	public Coupon getCoupon(int index);
}
