// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.coupon.GetCategoryListListener;
import com.navbuilder.nb.coupon.GetCategoryListInformation;
import com.navbuilder.nb.coupon.GetCategoryListHandler;

public class NBGetCategoryListRequestListener extends NBListenerAdapter<GetCategoryListListener> implements GetCategoryListListener {

	public NBGetCategoryListRequestListener(GetCategoryListListener listener) {
		super(listener);
	}

	public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListHandler handler) {
		mListener.onGetCategoryList(information, handler);
	}
}
