// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A coupon search near a position, narrowed by filter pairs, one page at a time. */
public class CouponParameter extends FilterParameter {
}
