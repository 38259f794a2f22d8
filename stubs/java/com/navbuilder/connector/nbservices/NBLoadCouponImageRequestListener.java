// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.coupon.LoadImageListener;
import com.navbuilder.nb.coupon.LoadImageInformation;
import com.navbuilder.nb.coupon.LoadImageHandler;

public class NBLoadCouponImageRequestListener extends NBListenerAdapter<LoadImageListener> implements LoadImageListener {

	public NBLoadCouponImageRequestListener(LoadImageListener listener) {
		super(listener);
	}

	public void onLoadImage(LoadImageInformation information, LoadImageHandler handler) {
		mListener.onLoadImage(information, handler);
	}
}
