/*
 * Adapts the coupon LoadImageListener callback to the alvatec LoadImageListener. onLoadImage wraps
 * the incoming information in LoadImageInformationImpl and forwards it with the request, both
 * taken from RequestListenerImpl as mListener and mRequest.
 */
package com.alvatec.map.search.image.internal;

import com.navbuilder.nb.coupon.LoadImageHandler;
import com.navbuilder.nb.coupon.LoadImageInformation;
import com.navbuilder.nb.coupon.LoadImageListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;
import com.alvatec.map.search.image.LoadImageRequest;

/**
 * Implementation for LoadImageListener.
 */
public class LoadImageListenerImpl extends RequestListenerImpl implements LoadImageListener {

	public LoadImageListenerImpl(LoadImageRequest request, com.alvatec.map.search.image.LoadImageListener listener) {
	    super(request, listener);
    }

	/**
	 * The jccHandler argument is not passed on; the listener gets the LoadImageRequest given at
	 * construction. A null jccInformation makes the LoadImageInformationImpl constructor throw
	 * before the listener runs.
	 */
	public void onLoadImage(LoadImageInformation jccInformation, LoadImageHandler jccHandler) {
		NbiQALogger.logNbiApiCall((byte) 2,
				"LoadImageListenerImpl.onLoadImage()", "");

		((com.alvatec.map.search.image.LoadImageListener) mListener).onLoadImage(
				new LoadImageInformationImpl(jccInformation),
				(LoadImageRequest) mRequest);

		NbiQALogger.logNbiApiCall((byte) 3,
				"LoadImageListenerImpl.onLoadImage()", "");
	}
}
