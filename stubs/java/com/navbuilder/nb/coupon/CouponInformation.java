// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** A page of stores found, each with its coupons that passed the filter. */
public class CouponInformation extends SearchInformation {

	CouponInformation(List<StoreCoupons> all, FilterParameter params) {
		super(all, params.getDesiredResultCount(), params.getIterationCommand(), params.getIterationState());
	}

	public int getStoreCouponCount() {
		return getResultCount();
	}

	public StoreCoupons getStoreCoupons(int index) throws IndexOutOfBoundsException {
		return (StoreCoupons) getResult(index);
	}

	public boolean hasMoreResult() {
		return hasMoreResults();
	}
}
