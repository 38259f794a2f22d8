package com.alvatec.map.search.coupons.store;

import com.alvatec.common.NBIListener;

/**
* @brief Defines the interface for receiving the <code>StoreSearchInformation</code> results.
* @see StoreSearchInformation, StoreSearchRequest
**/
public interface StoreSearchListener extends NBIListener
{
	/**
	* @brief The callback to receive the store search information.
	* @param siteInformation <code>StoreSearchInformation</code> instance giving access to the store search information.
	* @param siteRequest <code>StoreSearchRequest</code> instance giving access to the <code>StoreSearchRequest</code> instance that was used to start search.
	* @return <b>void</b>
	* @see StoreSearchInformation, StoreSearchRequest
	**/
	public void onStore(StoreSearchInformation siteInformation, StoreSearchRequest siteRequest);

}
