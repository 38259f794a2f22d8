// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import java.util.Vector;

/** The category lists of the stores near a position: one of them is filled, as the request asked. */
public class GetCategoryListInformation {

	private final Vector[] mLists;

	GetCategoryListInformation(Vector[] lists) {
		mLists = lists;
	}

	public Vector getBroadCategoryList() {
		return mLists[0];
	}

	public Vector getCategoryList() {
		return mLists[1];
	}

	public Vector getSubCategoryList() {
		return mLists[2];
	}
}
