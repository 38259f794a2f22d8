package com.alvatec.coupons.data;

/**
 * This class keeps the constants for Coupon's type of discount.
 */
public final class DiscountType {
	
	
	/**
	 * Used when you don't know what kind of discount type of the coupon is.
	 */
	public static final int DISCOUNT_TYPE_UNSPECIFIED = 0;
	
	
	/**
	 * Used when a coupon is for a product which discounts amount of its fixed price.
	 */
	public static final int DISCOUNT_TYPE_AMOUNT_OFF = 1;
	
	
	/**
	 * Used when a coupon is for a product which discounts percentage of its fixed price.
	 */
	public static final int DISCOUNT_TYPE_PERCENTAGE_OFF = 2;
	
	/**
	 * Coupon.toByteArray writes these values as raw ints, so changing one changes how stored
	 * coupons read back.
	 */
	private DiscountType() {
		
	}
}
