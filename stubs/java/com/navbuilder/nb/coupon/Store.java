// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.data.Place;

import java.util.Vector;

/** A retailer that offers coupons; the category lists hold strings. */
public interface Store {

	public String getId();

	public String getName();

	public int getCouponCount();

	public Place getPlace();

	public Vector getBroadCategoryList();

	public Vector getCategoryList();

	public Vector getSubCategoryList();

	public ImageUrls getImageUrls();
}
