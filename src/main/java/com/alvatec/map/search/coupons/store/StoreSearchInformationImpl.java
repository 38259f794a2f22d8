package com.alvatec.map.search.coupons.store;

import com.navbuilder.nb.coupon.StoreInformation;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.coupons.data.Store;
import com.alvatec.coupons.data.internal.CouponDataFactory;

/**
 * Wraps one StoreInformation result slice. Every accessor delegates to it, and getStore converts
 * the entry through CouponDataFactory on each call.
 */
final class StoreSearchInformationImpl extends StoreSearchInformation
{
	private StoreInformation mJccInformation;
	
	/**
	 * @brief Create an <code>StoreSearchInformationImpl</code> instance
	 * @param impl Internal object
	 **/
	public StoreSearchInformationImpl(final StoreInformation impl) throws IllegalArgumentException
	{
		// A null result is rejected here rather than failing at the first accessor call.
		if (impl == null) {
			throw new IllegalArgumentException("impl cannot be null");
		}
		mJccInformation = impl;
	}
	
	/**
	* @brief get the number of <code>com.alvatec.coupons.data.Store</code> in this result slice 
	* @see com.alvatec.coupons.data.Store
	**/
	public int getStoreCount()
	{
		NbiQALogger.logNbiApiCall((byte)0, "StoreSearchInformationImpl.getStoreCount()", "");
		final int count = mJccInformation.getStoreCount();
		NbiQALogger.logNbiApiCall((byte)1, "StoreSearchInformationImpl.getStoreCount()", String.valueOf(count));
		return count;
	}
	
	/**
	* @brief get the <code>com.alvatec.coupons.data.Store</code> at specified index
	* @param idx the index of the <code>com.alvatec.coupons.data.Store</code> 
	* @see com.alvatec.coupons.data.Store
	* @throws IndexOutOfBoundsException if idx is not a valid index within the result.
	**/
	public Store getStore(final int idx) throws IndexOutOfBoundsException
	{
		NbiQALogger.logNbiApiCall((byte)0, "StoreSearchInformationImpl.getStore()", String.valueOf(idx));
		com.navbuilder.nb.coupon.Store jccStore = mJccInformation.getStore(idx);
		// Unlike the coupon variant, the closing log entry is written before the Store is built. A
		// failure in buildStore therefore still follows a complete log pair.
		NbiQALogger.logNbiApiCall((byte)1, "StoreSearchInformationImpl.getStore()", String.valueOf(idx));
		return CouponDataFactory.buildStore(jccStore);
	}	
	
	/**
	 * Exposes the wrapped StoreInformation. A continue request reads the result state of this
	 * slice from it.
	 */
	public Object getInternalObject()
	{
		return mJccInformation;
	}
	
	/**
	* @brief Indicates if the response contains more results that can be retrieved.
	* @return <b>true</b> or <b>false</b>
	* @see StoreSearchRequest#StoreSearchRequest(com.alvatec.common.NBIContext, StoreSearchRequest, StoreSearchInformation, byte, StoreSearchListener)
	**/
	public boolean hasMoreResult()
	{
		return mJccInformation.hasMoreResult();
	}

}
