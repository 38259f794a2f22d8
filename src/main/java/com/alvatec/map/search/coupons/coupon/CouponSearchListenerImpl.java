package com.alvatec.map.search.coupons.coupon;

import com.navbuilder.nb.coupon.CouponHandler;
import com.navbuilder.nb.coupon.CouponInformation;
import com.navbuilder.nb.coupon.CouponListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

/**
 * Adapts the library's CouponListener callback to the public CouponSearchListener. Each raw result
 * is wrapped before it is handed on.
 */
final class CouponSearchListenerImpl extends RequestListenerImpl implements CouponListener {
	/**
	* @brief Create a CouponSearchListenerImpl object with CouponSearchRequest and CouponSearchListener object.
	* @param nbiHandler The <code>CouponSearchRequest</code> instance.
	* @param nbiListener The <code>CouponSearchListener</code> instance.
	**/
	public CouponSearchListenerImpl(CouponSearchRequest nbiHandler, CouponSearchListener nbiListener) {
		super(nbiHandler, nbiListener);
	}

	/**
	* @brief Called when CouponSearchInformation responses are received.
	* @param scInformation instance of CouponInformation.
	* @param scHandler instance of CouponHandler.
	* @return void.
	* @see CouponInformation, CouponHandler
	**/
	public void onCoupon(CouponInformation scInformation, CouponHandler scHandler) {
		// The casts below hold because the constructor only accepts a CouponSearchRequest and a
		// CouponSearchListener. If the client callback throws, the closing log entry is skipped.
		NbiQALogger.logNbiApiCall((byte)2, "CouponSearchListenerImpl.onCoupon()", "");
		((CouponSearchListener) mListener).onStoreCoupon( 
		new CouponSearchInformationImpl(scInformation), (CouponSearchRequest) mRequest);
		NbiQALogger.logNbiApiCall((byte)3, "CouponSearchListenerImpl.onCoupon()", "");
	}
}
