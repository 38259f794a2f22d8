/*
 * Tests fuel price searches against the answers a FuelSearchRequest gives once the Robolectric
 * main looper is idled. Each test starts a request with a recording Listener and runs the queued
 * callbacks. It then reads stations, prices, the average and the lowest from the last
 * FuelSearchInformation. The paging test passes the first request and its result into a new
 * request to get the following page.
 */
package com.alvatec.map.search.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.FuelPOI;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuelSearchRequestTest {

	private static final SearchRegion IRVINE = new SearchRegion(new Coordinates(33.6846, -117.8265), null);

	static class Listener extends TestListener implements FuelSearchListener {
		FuelSearchInformation info;

		public void onFuelSearch(FuelSearchInformation information, FuelSearchRequest request) {
			info = information;
			events.add("result");
		}

		/**
		 * Builds "name price" from product 0 of each station, which the diesel test expects to be
		 * the searched fuel.
		 */
		List<String> stations() {
			List<String> stations = new ArrayList<String>();
			for (int i = 0; i < info.getResultCount(); i++) {
				FuelPOI poi = info.getFuelPOI(i);
				stations.add(poi.getPlace().getName() + " " + poi.getFuelProduct(0).getPrice());
			}
			return stations;
		}
	}

	@Test
	public void findsStationsSellingTheFuelTypeWithPrices() {
		Listener l = new Listener();
		// A slice of -1 brings every match in one answer, which is why hasMoreResults ends false.
		FuelSearchRequest request = new FuelSearchRequest(TestListener.context(), IRVINE, null,
				FuelSearchRequest.FUEL_DIESEL, -1, 0, l);
		request.startRequest();
		assertTrue(request.isRequestInProgress());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		assertEquals(Arrays.asList("Culver Fuel 5.19", "Alton Parkway Station 5.09"), l.stations());
		assertEquals("Diesel", l.info.getFuelPOI(0).getFuelProduct(0).getProduct());
		// 5.14 is the mean of the two shown prices: (5.19 + 5.09) / 2.
		assertEquals(5.14, l.info.getAverage().getPrice(), 1e-9);
		// The lowest price belongs to the second station, so getLow does not follow result order.
		assertEquals(5.09, l.info.getLow().getPrice(), 1e-9);
		assertFalse(l.info.hasMoreResults());
	}

	@Test
	public void nextPageHasItsOwnAverageAndLowest() {
		Listener l = new Listener();
		FuelSearchRequest first = new FuelSearchRequest(TestListener.context(), IRVINE, null,
				FuelSearchRequest.FUEL_GASOLINE, 2, 0, l);
		first.startRequest();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Main Street Gas 4.59", "Culver Fuel 4.69"), l.stations());
		assertTrue(l.info.hasMoreResults());
		// Byte 2 asks for the page after the one held in l.info.
		new FuelSearchRequest(TestListener.context(), first, l.info, (byte) 2, l).startRequest();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Irvine Center Fuel 4.55", "Alton Parkway Station 4.79"), l.stations());
		// Only this page counts: (4.55 + 4.79) / 2 = 4.67, whereas all four gasoline prices would
		// average 4.655.
		assertEquals(4.67, l.info.getAverage().getPrice(), 1e-9);
		assertEquals(4.55, l.info.getLow().getPrice(), 1e-9);
		assertFalse(l.info.hasMoreResults());
	}
}
