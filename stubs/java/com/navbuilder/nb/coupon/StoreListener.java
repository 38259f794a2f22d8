// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBHandlerListener;

public interface StoreListener extends NBHandlerListener {

	public void onStore(StoreInformation information, StoreHandler handler);
}
