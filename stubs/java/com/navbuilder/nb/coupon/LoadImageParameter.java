// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

public class LoadImageParameter {

	private final String mImageUrl;

	public LoadImageParameter(String imageUrl) {
		mImageUrl = imageUrl;
	}

	String getImageUrl() {
		return mImageUrl;
	}
}
