/*
 * Bridges the coupon service's callback to the application's listener. When the result arrives, it
 * is wrapped in GetCategoryListInformationImpl and passed on together with the request this bridge
 * was built for. QA log entries marked 2 and 3 come before and after the forwarded call.
 */
package com.alvatec.map.search.coupons.category.internal;

import com.navbuilder.nb.coupon.GetCategoryListHandler;
import com.navbuilder.nb.coupon.GetCategoryListInformation;
import com.navbuilder.nb.coupon.GetCategoryListListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;
import com.alvatec.map.search.coupons.category.GetCategoryListRequest;

/**
 * Forwards the category list result of the underlying service to the application's
 * {@link com.alvatec.map.search.coupons.category.GetCategoryListListener}.
 */
public class GetCategoryListListenerImpl extends RequestListenerImpl implements GetCategoryListListener {
	public GetCategoryListListenerImpl(GetCategoryListRequest request, 
			com.alvatec.map.search.coupons.category.GetCategoryListListener listener) {
		super(request, listener);
	}

	@Override
	public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListHandler hander) {
		// The handler argument is not used; the request reported is the one given to the
		// constructor.
		NbiQALogger.logNbiApiCall((byte) 2, GetCategoryListListenerImpl.class.getSimpleName() +".onGetCategoryList()","");
		((com.alvatec.map.search.coupons.category.GetCategoryListListener)mListener).onGetCategoryList(new GetCategoryListInformationImpl(information),(GetCategoryListRequest)mRequest);
		// Not reached if the application's listener throws.
		NbiQALogger.logNbiApiCall((byte) 3, GetCategoryListListenerImpl.class.getSimpleName() +".onGetCategoryList()","");

	}
}
