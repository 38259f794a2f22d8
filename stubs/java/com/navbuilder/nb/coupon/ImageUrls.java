// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** The image and thumbnail URLs of a coupon or store. */
public interface ImageUrls {

	public String getImageUrl();

	public String getSmallThumbUrl();

	public String getMediumThumbUrl();

	public String getLargeThumbUrl();
}
