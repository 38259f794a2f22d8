// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A store search near a position, narrowed by filter pairs, one page at a time. */
public class StoreParameter extends FilterParameter {
}
