/*
 * Robolectric tests for CouponSearchRequest around a fixed point: the whole result list, filter
 * pairs, and paging. run clears the log, starts a request, checks it is in progress, idles the
 * main looper and insists on start, result and complete. found flattens a page into "retailer:
 * coupon IDs" strings, so the order of both stores and coupons is checked in one assertion. Paging
 * requests are built from the first request, the last information and a byte; with pages of 2 the
 * full order st3, st1, st4, st5, st2, st6 shows byte 2 moving forward and byte 3 moving back.
 */
package com.alvatec.map.search.coupons.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.coupons.data.CouponAvailability;
import com.alvatec.coupons.data.DiscountType;
import com.alvatec.coupons.data.MobileCompatibility;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.coupons.data.StoreCoupons;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponSearchRequestTest {

	/**
	 * A centre point with a null bounding box.
	 */
	private static final SearchRegion IRVINE = new SearchRegion(new Coordinates(33.6846, -117.8265), null);

	static class Listener extends TestListener implements CouponSearchListener {
		CouponSearchInformation info;

		public void onStoreCoupon(CouponSearchInformation information, CouponSearchRequest request) {
			info = information;
			events.add("result");
		}

		/** "store: coupon id, ..." per store of the page */
		List<String> found() {
			List<String> found = new ArrayList<String>();
			for (int i = 0; i < info.getStoreCouponCount(); i++) {
				StoreCoupons sc = info.getStoreCoupons(i);
				// The store's retailer ID, a colon, then each coupon ID after a space, as in "st1:
				// c1 c2".
				StringBuilder s = new StringBuilder(sc.getStore().getRetailerID()).append(':');
				for (int j = 0; j < sc.getCouponCount(); j++) {
					s.append(' ').append(sc.getCoupon(j).getCouponId());
				}
				found.add(s.toString());
			}
			return found;
		}
	}

	private static Listener run(CouponSearchRequest request, Listener l) {
		// Cleared so each run checks only its own callbacks.
		l.events.clear();
		request.startRequest();
		assertTrue(request.isRequestInProgress());
		ShadowLooper.idleMainLooper();
		assertFalse(request.isRequestInProgress());
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		return l;
	}

	private static SearchFilter filter(String... pairs) {
		SearchFilter filter = new SearchFilter();
		// Arguments are read as key, value pairs, so an even count is required.
		for (int i = 0; i < pairs.length; i += 2) {
			filter.addKeyValuePair(pairs[i], pairs[i + 1]);
		}
		return filter;
	}

	@Test
	public void findsStoresWithTheirCouponsNearestFirst() throws Exception {
		Listener l = new Listener();
		// With -1 as the count, all six stores come back on one page and no more results are
		// reported.
		run(new CouponSearchRequest(TestListener.context(), IRVINE, -1, l), l);
		assertEquals(Arrays.asList("st3: c4", "st1: c1 c2", "st4: c5", "st5: c6", "st2: c3", "st6: c7"), l.found());
		assertFalse(l.info.hasMoreResult());
		// Round-trips the second store through toByteArray and the byte constructor, so the fields
		// checked must survive that encoding.
		StoreCoupons sc = new StoreCoupons(l.info.getStoreCoupons(1).toByteArray());
		assertEquals("Woodbridge Pizza Co", sc.getStore().getRetailerName());
		assertEquals("Irvine", sc.getStore().getRetailerPlace().getLocation().getCity());
		assertEquals(Arrays.asList("Pizza", "Italian"), Arrays.asList(sc.getStore().getSubCategories()));
		assertEquals("$5 off a large pizza", sc.getCoupon(0).getTitle());
		assertEquals(DiscountType.DISCOUNT_TYPE_AMOUNT_OFF, sc.getCoupon(0).getDiscountType());
		assertEquals(5.0, sc.getCoupon(0).getDiscountValue(), 0);
		assertEquals("2024-01-01T00:00:00Z", sc.getCoupon(0).getStartDate().toInstant().toString());
		assertEquals("http://coupons.example.com/img/c1_s.png", sc.getCoupon(0).getImageUrls().getSmallThumbUrl());
	}

	@Test
	public void filterPairsNarrowTheSearch() {
		Listener l = new Listener();
		run(new CouponSearchRequest(TestListener.context(), IRVINE, -1, filter(CouponAvailability.COUPON_AVAILABILITY_KEY,
				CouponAvailability.COUPON_AVAILABILITY_NATIONAL), l), l);
		// The national filter drops st4, st2 and st6 and removes c1 from st1.
		assertEquals(Arrays.asList("st3: c4", "st1: c2", "st5: c6"), l.found());
		run(new CouponSearchRequest(TestListener.context(), IRVINE, -1, filter("category", "Restaurants",
				MobileCompatibility.MOBILE_COMPATIBILITY_KEY, MobileCompatibility.MOBILE_COMPATIBILITY_GOOD), l), l);
		assertEquals(Arrays.asList("st1: c2"), l.found());
	}

	@Test
	public void pagingRequestsGiveNextAndPreviousPages() {
		Listener l = new Listener();
		CouponSearchRequest first = new CouponSearchRequest(TestListener.context(), IRVINE, 2, l);
		run(first, l);
		assertEquals(Arrays.asList("st3: c4", "st1: c1 c2"), l.found());
		assertTrue(l.info.hasMoreResult());
		// Two forward steps from the first page land on the third page, st2 and st6.
		run(new CouponSearchRequest(TestListener.context(), first, l.info, (byte) 2, l), l);
		run(new CouponSearchRequest(TestListener.context(), first, l.info, (byte) 2, l), l);
		assertEquals(Arrays.asList("st2: c3", "st6: c7"), l.found());
		assertFalse(l.info.hasMoreResult());
		// Byte 3 steps back to the second page.
		run(new CouponSearchRequest(TestListener.context(), first, l.info, (byte) 3, l), l);
		assertEquals(Arrays.asList("st4: c5", "st5: c6"), l.found());
	}
}
