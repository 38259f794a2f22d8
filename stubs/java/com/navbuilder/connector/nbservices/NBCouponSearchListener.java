// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.coupon.CouponListener;
import com.navbuilder.nb.coupon.CouponInformation;
import com.navbuilder.nb.coupon.CouponHandler;

public class NBCouponSearchListener extends NBListenerAdapter<CouponListener> implements CouponListener {

	public NBCouponSearchListener(CouponListener listener) {
		super(listener);
	}

	public void onCoupon(CouponInformation information, CouponHandler handler) {
		mListener.onCoupon(information, handler);
	}
}
