package com.alvatec.map.search.coupons.coupon;

import com.alvatec.coupons.data.StoreCoupons;

/** 
* @brief Provides methods to access coupon search information.
**/

public abstract class CouponSearchInformation
{
	/**
	 * Package-private, so only classes in this package can subclass it. CouponSearchRequest's
	 * continue constructor casts any instance it receives to CouponSearchInformationImpl.
	 */
	CouponSearchInformation()
	{
	}
	
	
	/**
	* @brief get the number of <code>com.alvatec.coupons.data.StoreCoupons</code> in this result slice 
	* @see com.alvatec.coupons.data.StoreCoupons 
	**/
	public abstract int getStoreCouponCount();
	
	/**
	* @brief get the <code>com.alvatec.coupons.data.StoreCoupons</code> at specified index
	* @param idx the index of the <code>com.alvatec.coupons.data.StoreCoupons</code> 
	* @see com.alvatec.coupons.data.StoreCoupons 
	* @throws IndexOutOfBoundsException if idx is not a valid index within the result.
	**/
	public abstract StoreCoupons getStoreCoupons(int idx) throws IndexOutOfBoundsException;	
	 
	/**
	* @brief Indicates if the response contains more results that can be retrieved.
	* @return <b>true</b> or <b>false</b>
	* @see CouponSearchRequest#CouponSearchRequest(com.alvatec.common.NBIContext, CouponSearchRequest, CouponSearchInformation, byte, CouponSearchListener)
	**/
	public abstract boolean hasMoreResult();

}
