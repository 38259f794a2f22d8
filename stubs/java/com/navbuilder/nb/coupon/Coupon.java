// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import java.util.Vector;

/** A coupon as the coupon server describes it; dates are GPS seconds. */
public interface Coupon {

	public String getId();

	public String getTitle();

	public String getDescription();

	public String getConditions();

	public long getStartDate();

	public long getExpirationDate();

	public String getCurrency();

	public int getDiscountType();

	public double getBuyValue();

	public double getListValue();

	public double getDiscountValue();

	public String getCode();

	public String getDealUrl();

	public ImageUrls getImageUrls();

	/** Strings. */
	public Vector getAcquisitions();

	/** Strings. */
	public Vector getAvailabilities();
}
