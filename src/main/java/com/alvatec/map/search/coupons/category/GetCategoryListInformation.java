package com.alvatec.map.search.coupons.category;

/**
 * This interface encapsulates the information returned from a
 * {@link GetCategoryListRequest}.
 * <p>
 * {@link #getBroadCategoryList()} - Returns the list of broad categories
 * </p>
 * <p>
 * {@link #getCategoryList()} - Returns the list of categories
 * </p>
 * <p>
 * {@link #getSubCategoryList()} - Returns the list of sub categories
 * </p>
 */
public interface GetCategoryListInformation {
	/**
	 * GetCategoryListInformationImpl copies into a fresh array per call, so callers may modify it.
	 */
	public String[] getBroadCategoryList();
	public String[] getCategoryList();
	public String[] getSubCategoryList();
}
