// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBHandlerListener;

public interface LoadImageListener extends NBHandlerListener {

	public void onLoadImage(LoadImageInformation information, LoadImageHandler handler);
}
