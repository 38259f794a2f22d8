package com.alvatec.map.search.coupons.category;

import com.alvatec.common.NBIListener;

/**
 * The GetCategoryListListener is the callback interface used to get the category List result from a {@link GetCategoryListRequest}.
 */
public interface GetCategoryListListener extends NBIListener {
	/**
	 * This method is invoked by <code>GetCategoryListRequest</code> when a successful 
	 * category list has been parsed.
	 * 
	 * @param information the returned category lists
	 * @param request the request that produced the result
	 */
	public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListRequest request);
}
