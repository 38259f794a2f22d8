// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

/** A retailer's loyalty program card. */
public interface LoyaltyProgramCard {
}
