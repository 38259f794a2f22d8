// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBHandlerListener;

public interface CouponListener extends NBHandlerListener {

	public void onCoupon(CouponInformation information, CouponHandler handler);
}
