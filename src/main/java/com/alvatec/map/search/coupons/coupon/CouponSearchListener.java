package com.alvatec.map.search.coupons.coupon;

import com.alvatec.common.NBIListener;

/**
* @brief Defines the interface for receiving the <code>CouponSearchInformation</code> results.
* @see CouponSearchInformation, CouponSearchRequest
**/
public interface CouponSearchListener extends NBIListener
{
	/**
	* @brief The callback to receive the coupon search information.
	* @param siteInformation <code>CouponSearchInformation</code> instance giving access to the coupon search information.
	* @param siteRequest <code>CouponSearchRequest</code> instance giving access to the <code>CouponSearchRequest</code> instance that was used to start search.
	* @return <b>void</b>
	* @see CouponSearchInformation, CouponSearchRequest
	**/
	public void onStoreCoupon(CouponSearchInformation siteInformation, CouponSearchRequest siteRequest);

}
