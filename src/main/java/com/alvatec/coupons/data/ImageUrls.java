/*
 * Holds four mutable URLs for a coupon image and its thumbnails, read and written in the order
 * full, small, medium and large by Coupon's byte serialization, which accepts null for each.
 */
package com.alvatec.coupons.data;

/**
 * The image url of the coupon object.
 */
public class ImageUrls {
	
	/**
	 * Fields are package-private and start null until their setter runs.
	 */
	String mImageUrl;
	String mSmallThumbUrl;
	String mMediumThumbUrl;
	String mLargeThumbUrl;

	public String getImageUrl() {
		return mImageUrl;
	}
	
	public String getSmallThumbUrl() {
		return mSmallThumbUrl;
	}
	
	public String getMediumThumbUrl() {
		return mMediumThumbUrl;
	}
	
	public String getLargeThumbUrl() {
		return mLargeThumbUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	public void setSmallThumbUrl(String url) {
		mSmallThumbUrl = url;
	}
	
	public void setMediumThumbUrl(String url) {
		mMediumThumbUrl = url;
	}
	
	public void setLargeThumbUrl(String url) {
		mLargeThumbUrl = url;
	}
}
