package com.alvatec.map.search.coupons.coupon;

import com.navbuilder.nb.coupon.CouponInformation;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.coupons.data.StoreCoupons;
import com.alvatec.coupons.data.internal.CouponDataFactory;

/**
 * Wraps one CouponInformation result slice. Every accessor delegates to it, and getStoreCoupons
 * converts the entry through CouponDataFactory on each call.
 */
final class CouponSearchInformationImpl extends CouponSearchInformation
{
	private CouponInformation mJccInformation;
	
	/**
	 * @brief Create an <code>CouponSearchInformationImpl</code> instance
	 * @param impl Internal object
	 **/
	public CouponSearchInformationImpl(final CouponInformation impl) throws IllegalArgumentException
	{
		// A null result is rejected here rather than failing at the first accessor call.
		if (impl == null) {
			throw new IllegalArgumentException("impl cannot be null");
		}
		mJccInformation = impl;
	}
	
	/**
	* @brief get the number of <code>com.alvatec.coupons.data.StoreCoupons</code> in this result slice 
	* @see com.alvatec.coupons.data.StoreCoupons 
	**/
	public int getStoreCouponCount()
	{
		// The call is logged before and after, with 0 and 1 as the first argument. Only the second
		// entry carries the count.
		NbiQALogger.logNbiApiCall((byte)0, "CouponSearchInformationImpl.getStoreCouponCount()", "");
		final int count = mJccInformation.getStoreCouponCount();
		NbiQALogger.logNbiApiCall((byte)1, "CouponSearchInformationImpl.getStoreCouponCount()", String.valueOf(count));
		return count;
	}
	
	/**
	* @brief get the <code>com.alvatec.coupons.data.StoreCoupons</code> at specified index
	* @param idx the index of the <code>com.alvatec.coupons.data.StoreCoupons</code> 
	* @see com.alvatec.coupons.data.StoreCoupons 
	* @throws IndexOutOfBoundsException if idx is not a valid index within the result.
	**/
	public StoreCoupons getStoreCoupons(final int idx) throws IndexOutOfBoundsException
	{
		NbiQALogger.logNbiApiCall((byte)0, "CouponSearchInformationImpl.getStoreCoupons()", String.valueOf(idx));
		// If idx is out of range, the wrapped call throws and the second log entry is never
		// written.
		final StoreCoupons storeCoupons = CouponDataFactory.buildStoreCoupons(mJccInformation.getStoreCoupons(idx));
		NbiQALogger.logNbiApiCall((byte)1, "CouponSearchInformationImpl.getStoreCoupons()", String.valueOf(idx));
		return storeCoupons;
	}	
	
	/**
	 * Exposes the wrapped CouponInformation. A continue request reads the result state of this
	 * slice from it.
	 */
	public Object getInternalObject()
	{
		return mJccInformation;
	}
	
	/**
	* @brief Indicates if the response contains more results that can be retrieved.
	* @return <b>true</b> or <b>false</b>
	* @see CouponSearchRequest#CouponSearchRequest(com.alvatec.common.NBIContext, CouponSearchRequest, CouponSearchInformation, byte, CouponSearchListener)
	**/
	public boolean hasMoreResult()
	{
		return mJccInformation.hasMoreResult();
	}

}
