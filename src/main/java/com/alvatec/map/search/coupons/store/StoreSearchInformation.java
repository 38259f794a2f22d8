package com.alvatec.map.search.coupons.store;

import com.alvatec.coupons.data.Store;

/** 
* @brief Provides methods to access store search information.
**/

public abstract class StoreSearchInformation
{
	/**
	 * Package-private, so only classes in this package can subclass it. StoreSearchRequest's
	 * continue constructor casts any instance it receives to StoreSearchInformationImpl.
	 */
	StoreSearchInformation()
	{
	}
	
	
	/**
	* @brief get the number of <code>com.alvatec.coupons.data.Store</code> in this result slice 
	* @see com.alvatec.coupons.data.Store 
	**/
	public abstract int getStoreCount();
	
	/**
	* @brief get the <code>com.alvatec.coupons.data.Store</code> at specified index
	* @param idx the index of the <code>com.alvatec.coupons.data.Store</code> 
	* @see com.alvatec.coupons.data.Store 
	* @throws IndexOutOfBoundsException if idx is not a valid index within the result.
	**/
	public abstract Store getStore(int idx) throws IndexOutOfBoundsException;	
	 
	/**
	* @brief Indicates if the response contains more results that can be retrieved.
	* @return <b>true</b> or <b>false</b>
	* @see StoreSearchRequest#StoreSearchRequest(com.alvatec.common.NBIContext, StoreSearchRequest, StoreSearchInformation, byte, StoreSearchListener)
	**/
	public abstract boolean hasMoreResult();

}
