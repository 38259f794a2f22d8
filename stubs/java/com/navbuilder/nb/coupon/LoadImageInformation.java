// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

public class LoadImageInformation {

	private final CouponImage mCouponImage;

	LoadImageInformation(CouponImage image) {
		mCouponImage = image;
	}

	public CouponImage getCouponImage() {
		return mCouponImage;
	}
}
