/*
 * Adapts the store-search callback to the public StoreSearchListener: each onStore result is
 * wrapped in a StoreSearchInformationImpl and handed to the client with the originating
 * StoreSearchRequest, between entry and exit log calls.
 */
package com.alvatec.map.search.coupons.store;

import com.navbuilder.nb.coupon.StoreHandler;
import com.navbuilder.nb.coupon.StoreInformation;
import com.navbuilder.nb.coupon.StoreListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

final class StoreSearchListenerImpl extends RequestListenerImpl implements StoreListener {

	public StoreSearchListenerImpl(StoreSearchRequest nbiHandler, StoreSearchListener nbiListener) {
		super(nbiHandler, nbiListener);
	}
	
	/**
	 * A null storeInformation makes the wrapper constructor throw IllegalArgumentException, so the
	 * client listener is never called and the exit log is skipped.
	 */
	public void onStore(StoreInformation storeInformation, StoreHandler storeHandler) {
		NbiQALogger.logNbiApiCall((byte)2, "StoreSearchListenerImpl.onStore()", "");
		((StoreSearchListener) mListener).onStore( 
		new StoreSearchInformationImpl(storeInformation), (StoreSearchRequest) mRequest);
		NbiQALogger.logNbiApiCall((byte)3, "StoreSearchListenerImpl.onStore()", "");
	}

}
