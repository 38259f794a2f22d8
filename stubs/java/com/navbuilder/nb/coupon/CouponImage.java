// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A coupon or store image: its URL and the bytes read from it. */
public class CouponImage {

	private final String mImageUrl;
	private final byte[] mImageBinary;

	CouponImage(String imageUrl, byte[] imageBinary) {
		mImageUrl = imageUrl;
		mImageBinary = imageBinary;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public byte[] getImageBinary() {
		return mImageBinary;
	}
}
