/*
 * Checks that coupons, stores, store coupon lists, search filters and clippings survive a round
 * trip through toByteArray and the matching byte-array constructor or builder. Each test builds an
 * object, serialises it, rebuilds it from the bytes and compares fields. Two tests also compare
 * the rebuilt object's bytes with the first bytes, so a field the writer emits but the reader
 * drops, or reads back differently, fails them. The tests with a bare coupon or store check that
 * unset optional fields come back null rather than empty.
 */
package com.alvatec.coupons.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.coupons.data.internal.LoyaltyProgramCard;
import com.navbuilder.nb.internal.data.SimpleSearchFilter;

import org.junit.Test;

import java.util.Date;

public class CouponDataBytesTest {

	/**
	 * Sets dates, currency, discount, code, availability and image URLs, so one round trip covers
	 * each optional field; the title also forms the coupon ID, which keeps two coupons of one
	 * store apart.
	 */
	private static Coupon coupon(String title) {
		ImageUrls urls = new ImageUrls();
		urls.setImageUrl("http://img.example/c.png");
		urls.setLargeThumbUrl("http://img.example/c-l.png");
		return new Coupon.CouponBuilder().setTitle(title).setDescription("Two for one").setCouponID("c-" + title)
				.setStartDate(new Date(1300000000000L)).setExpirationDate(1400000000000L).setCurrency("USD")
				.setDiscountType(DiscountType.DISCOUNT_TYPE_PERCENTAGE_OFF).setDiscountValue(25).setCouponCode("SAVE25")
				.setCouponAvailability(new String[] { CouponAvailability.COUPON_AVAILABILITY_LOCAL })
				.setImageURLs(urls).buildCoupon();
	}

	/**
	 * Returns the builder rather than a built store, so a test can still call setPlace before
	 * buildStore.
	 */
	private static Store.StoreBuilder store() {
		return new Store.StoreBuilder().setName("Corner Cafe").setId("s-7").setCount(2)
				.setCategories(new String[] { "food", "coffee" });
	}

	@Test
	public void couponGoesToBytesAndBack() throws Exception {
		Coupon c = coupon("Latte");
		// Rebuilds through the builder's byte-array constructor, the read side of toByteArray.
		Coupon back = new Coupon.CouponBuilder(c.toByteArray()).buildCoupon();

		assertEquals("Latte", back.getTitle());
		// setExpirationDate takes epoch milliseconds while the getter returns a Date, so comparing
		// with a Date of the same number shows the long is kept exactly.
		assertEquals(new Date(1400000000000L), back.getExpirationDate());
		// A delta of zero means the discount value 25 must come back exactly.
		assertEquals(25, back.getDiscountValue(), 0);
		assertArrayEquals(new String[] { "local" }, back.getCouponAvailability());
		assertEquals("http://img.example/c-l.png", back.getImageUrls().getLargeThumbUrl());
		// The rebuilt coupon must write the very same bytes; a lost or differently defaulted field
		// would change them.
		assertArrayEquals(c.toByteArray(), back.toByteArray());
	}

	@Test
	public void storeGoesToBytesAndBackWithItsPlace() throws Exception {
		MapLocation loc = new MapLocation();
		loc.setLatLon(42.36, -71.06);
		// The place wraps a MapLocation; the store keeps it and hands it back through
		// getRetailerPlace.
		Store s = store().setPlace(new Place("Corner Cafe", loc)).buildStore();
		Store back = new Store.StoreBuilder(s.toByteArray()).buildStore();

		assertEquals("s-7", back.getRetailerID());
		assertArrayEquals(new String[] { "food", "coffee" }, back.getCategories());
		assertEquals("Corner Cafe", back.getRetailerPlace().getName());
		// The 1e-9 tolerance demands the coordinates survive almost exactly, not just to a few
		// decimals.
		assertEquals(42.36, back.getRetailerPlace().getLocation().getLatitude(), 1e-9);
		assertEquals(-71.06, back.getRetailerPlace().getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void storeCouponsGoToBytesAndBack() throws Exception {
		StoreCoupons sc = new StoreCoupons(store().buildStore());
		sc.addCoupon(coupon("Latte"));
		sc.addCoupon(coupon("Bagel"));
		// StoreCoupons has its own byte-array constructor that reads the store and its coupons
		// together.
		StoreCoupons back = new StoreCoupons(sc.toByteArray());

		assertEquals("Corner Cafe", back.getStore().getRetailerName());
		assertEquals(2, back.getCouponCount());
		// Index 1 is the coupon added second, so the order of addCoupon calls is kept through the
		// bytes.
		assertEquals("Bagel", back.getCoupon(1).getTitle());
		assertEquals("SAVE25", back.getCoupon(1).getCouponCode());
	}

	@Test
	public void searchFilterGoesToBytesAndBack() throws Exception {
		SearchFilter f = new SearchFilter();
		f.addKeyValuePair(CouponAvailability.COUPON_AVAILABILITY_KEY, CouponAvailability.COUPON_AVAILABILITY_NATIONAL);
		f.addKeyValuePair(MobileCompatibility.MOBILE_COMPATIBILITY_KEY, MobileCompatibility.MOBILE_COMPATIBILITY_GREAT);
		SearchFilter back = new SearchFilter(f.toByteArray());

		// The filter wraps an inner object; the test expects it to be a SimpleSearchFilter holding
		// both pairs.
		SimpleSearchFilter inner = (SimpleSearchFilter) back.getInternalObject();
		assertEquals(2, inner.getFilterCount());
		// The pair at index 1 is the mobile compatibility pair, added second.
		assertEquals("great", inner.getSearchPair(1).getValue());
		assertArrayEquals(f.toByteArray(), back.toByteArray());
	}

	@Test
	public void couponWithoutOptionalFieldsKeepsThemAbsent() throws Exception {
		// Only the title is set; the inner builder serialises this minimal coupon and the outer
		// one reads it back.
		Coupon back = new Coupon.CouponBuilder(new Coupon.CouponBuilder().setTitle("Plain").buildCoupon().toByteArray())
				.buildCoupon();

		assertEquals("Plain", back.getTitle());
		assertNull(back.getDescription());
		assertNull(back.getStartDate());
		assertNull(back.getCouponAvailability());
		assertNull(back.getImageUrls());
		// An unset discount type reads back as the unspecified constant, not as null.
		assertEquals(DiscountType.DISCOUNT_TYPE_UNSPECIFIED, back.getDiscountType());
	}

	@Test
	public void clippingWithOrWithoutIdGoesToBytesAndBack() throws Exception {
		// The two-argument Clipping has no ID; the four-argument one adds an ID and a status; both
		// take a loyalty card and a coupon.
		Clipping back = new Clipping(new Clipping(new LoyaltyProgramCard("Club", "42"), coupon("Latte")).toByteArray());
		assertNull(back.getClippingId());
		assertEquals("Latte", back.getCoupon().getTitle());
		back = new Clipping(new Clipping(new LoyaltyProgramCard("Club", "42"), coupon("Latte"), "k-1",
				Clipping.STATUS_PENDING).toByteArray());
		assertEquals("k-1", back.getClippingId());
		assertEquals(Clipping.STATUS_PENDING, back.getStatus());
		// The card's second constructor argument comes back through getNumber.
		assertEquals("42", back.getLoyaltyProgram().getNumber());
	}

	@Test
	public void storeWithoutPlaceComesBackWithoutPlace() throws Exception {
		// The store is built without setPlace or image URLs.
		Store back = new Store.StoreBuilder(store().buildStore().toByteArray()).buildStore();

		assertEquals("Corner Cafe", back.getRetailerName());
		// Both absent fields come back null after the round trip.
		assertNull(back.getRetailerPlace());
		assertNull(back.getImageURLs());
	}
}
