package com.alvatec.coupons.data;

/**
 * This class keeps the keys used with Coupon which associate to mobile compatibility. 
 * The key values will be used for developer who want to filter out the coupon search result. 
 */
public class MobileCompatibility {
	
	/**
	 * The key will be used with coupon mobile compatibility.
	 */
	public static final String MOBILE_COMPATIBILITY_KEY = "mobile_compatibility";
	
	/**
	 * Value of {@link #MOBILE_COMPATIBILITY_KEY} means the coupon has great mobile compatibility.
	 */
	public static final String MOBILE_COMPATIBILITY_GREAT = "great";
	
	/**
	 * Value of {@link #MOBILE_COMPATIBILITY_KEY} means the coupon has good mobile compatibility.
	 */
	public static final String MOBILE_COMPATIBILITY_GOOD = "good";
	
	/**
	 * Value of {@link #MOBILE_COMPATIBILITY_KEY} means the coupon has fair mobile compatibility.
	 */
	public static final String MOBILE_COMPATIBILITY_FAIR = "fair";
	
	/**
	 * Value of {@link #MOBILE_COMPATIBILITY_KEY} means the coupon has poor mobile compatibility.
	 */
	public static final String MOBILE_COMPATIBILITY_POOR = "poor";
	
	/**
	 * Value of {@link #MOBILE_COMPATIBILITY_KEY} means the coupon does not have mobile compatibility or just can't say yes.
	 */
	public static final String MOBILE_COMPATIBILITY_NA = "na";
}
