// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.coupon.StoreListener;
import com.navbuilder.nb.coupon.StoreInformation;
import com.navbuilder.nb.coupon.StoreHandler;

public class NBStoreSearchListener extends NBListenerAdapter<StoreListener> implements StoreListener {

	public NBStoreSearchListener(StoreListener listener) {
		super(listener);
	}

	public void onStore(StoreInformation information, StoreHandler handler) {
		mListener.onStore(information, handler);
	}
}
