// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import java.util.ArrayList;
import java.util.List;

/** Finds the stores near the position with coupons that pass the filter (navbuilder/stores.txt, coupons.txt). */
public class StoreHandler extends CouponServerHandler<StoreListener> {

	public StoreHandler(StoreListener listener) {
		super(listener);
	}

	public void startRequest(final StoreParameter params) {
		post(() -> {
			List<Store> stores = new ArrayList<Store>();
			for (StoreCoupons found : find(params)) {
				stores.add(found.getStore());
			}
			mListener.onStore(new StoreInformation(stores, params), this);
		});
	}
}
