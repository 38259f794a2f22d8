// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.server.DataSet.Record;

import java.util.Vector;

/**
 * Lists the categories of the stores near the position: the broad categories; with a broad category, its
 * categories; with a category, its sub-categories (within the broad category if one is given too).
 */
public class GetCategoryListHandler extends CouponServerHandler<GetCategoryListListener> {

	public GetCategoryListHandler(GetCategoryListListener listener) {
		super(listener);
	}

	public void startRequest(final GetCategoryListParameter params) {
		post(() -> {
			String[] asked = { params.getBroadCategoryName(), params.getCategoryName() };
			int level = isEmpty(asked[1]) ? (isEmpty(asked[0]) ? 0 : 1) : 2;
			Vector[] lists = { new Vector<String>(), new Vector<String>(), new Vector<String>() };
			for (Record store : storesNear(params.getPosition())) {
				for (String[] path : paths(store)) {
					boolean under = true;
					for (int i = 0; i < level; i++) {
						under &= isEmpty(asked[i]) || path[i].equalsIgnoreCase(asked[i]);
					}
					if (under && !lists[level].contains(path[level])) {
						lists[level].add(path[level]);
					}
				}
			}
			mListener.onGetCategoryList(new GetCategoryListInformation(lists), this);
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
