package com.alvatec.coupons.data;

/**
 * This class keeps the keys used with coupon's availabilities. 
 */
public class CouponAvailability {

	/**
	 * The key will be used with coupon availability.
	 */
	public static final String COUPON_AVAILABILITY_KEY = "coupon_availability";
	
	/**
	 * Value of {@link #COUPON_AVAILABILITY_KEY} means the coupon is for use locally.
	 */
	public static final String COUPON_AVAILABILITY_LOCAL = "local";
	
	/**
	 * Value of {@link #COUPON_AVAILABILITY_KEY} means the coupon is for use nationally.
	 */
	public static final String COUPON_AVAILABILITY_NATIONAL = "national";
	
	/**
	 * Value of {@link #COUPON_AVAILABILITY_KEY} means the coupon is for use by ecommerce.
	 */
	public static final String COUPON_AVAILABILITY_ECOMMERCE = "e-commerce";
	
	/**
	 * The class only holds constants, and the private constructor stops instances from being
	 * created outside it.
	 */
	private CouponAvailability() {
		
	}
}
