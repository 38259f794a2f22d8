// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBHandlerListener;

public interface GetCategoryListListener extends NBHandlerListener {

	public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListHandler handler);
}
