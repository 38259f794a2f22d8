// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** A page of stores found. */
public class StoreInformation extends SearchInformation {

	StoreInformation(List<Store> all, FilterParameter params) {
		super(all, params.getDesiredResultCount(), params.getIterationCommand(), params.getIterationState());
	}

	public int getStoreCount() {
		return getResultCount();
	}

	public Store getStore(int index) throws IndexOutOfBoundsException {
		return (Store) getResult(index);
	}

	public boolean hasMoreResult() {
		return hasMoreResults();
	}
}
