/*
 * Robolectric test for StoreSearchRequest with a local-availability filter and pages of three
 * around a fixed point. The first request returns the three nearest matching stores, the first
 * with two coupons, and reports more results. A request built from the first one, its information
 * and byte 2 then returns the one remaining store and reports no more. Store names are read in
 * page order through names, so the nearest-first order is checked in one assertion.
 */
package com.alvatec.map.search.coupons.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.coupons.data.CouponAvailability;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchRequestTest {

	static class Listener extends TestListener implements StoreSearchListener {
		StoreSearchInformation info;

		public void onStore(StoreSearchInformation information, StoreSearchRequest request) {
			info = information;
			events.add("result");
		}

		List<String> names() {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < info.getStoreCount(); i++) {
				names.add(info.getStore(i).getRetailerName());
			}
			return names;
		}
	}

	@Test
	public void findsMatchingStoresNearestFirstPageByPage() {
		Listener l = new Listener();
		SearchFilter filter = new SearchFilter();
		filter.addKeyValuePair(CouponAvailability.COUPON_AVAILABILITY_KEY, CouponAvailability.COUPON_AVAILABILITY_LOCAL);
		StoreSearchRequest first = new StoreSearchRequest(TestListener.context(),
				new SearchRegion(new Coordinates(33.6846, -117.8265), null), 3, filter, l);
		first.startRequest();
		// Callbacks are delivered on the main looper, so idling it finishes the request before the
		// checks.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		assertEquals(Arrays.asList("Woodbridge Pizza Co", "Jamboree Auto Care", "Spectrum Burger Grill"), l.names());
		assertEquals(2, l.info.getStore(0).getCouponCount());
		assertTrue(l.info.hasMoreResult());
		// The follow-up request reuses the same listener, so info is replaced by the second page.
		new StoreSearchRequest(TestListener.context(), first, l.info, (byte) 2, l).startRequest();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Newport Day Spa"), l.names());
		assertFalse(l.info.hasMoreResult());
	}
}
