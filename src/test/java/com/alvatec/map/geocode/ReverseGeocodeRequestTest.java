/*
 * Robolectric tests for ReverseGeocodeRequest. run builds a request for a point with a recording
 * Listener, starts it, checks it is in progress, idles the main looper so the callbacks are
 * delivered, and checks that it has finished. One test expects start, result and complete, with
 * the address parts read from the result's MapLocation; the other expects start and then error for
 * a point with no address in reach.
 */
package com.alvatec.map.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.MapLocation;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReverseGeocodeRequestTest {

	/**
	 * Adds the result callback to TestListener's log and keeps the information for the assertions.
	 */
	static class Listener extends TestListener implements ReverseGeocodeListener {
		ReverseGeocodeInformation info;

		public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request) {
			info = information;
			events.add("result");
		}
	}

	private static Listener run(double latitude, double longitude) {
		Listener l = new Listener();
		ReverseGeocodeRequest request = new ReverseGeocodeRequest(TestListener.context(), latitude, longitude, false, l);
		request.startRequest();
		assertTrue(request.isRequestInProgress());
		// The callbacks are delivered on the main looper, so idling it runs the request to its end
		// before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(request.isRequestInProgress());
		return l;
	}

	@Test
	public void answersWithTheNearestAddress() {
		Listener l = run(41.8805, -87.6310);
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		MapLocation location = l.info.getMapLocation();
		assertEquals("29", location.getAddress());
		assertEquals("E Adams St", location.getStreet());
		assertEquals("Chicago", location.getCity());
		assertEquals("The Loop", location.getAreaName());
	}

	@Test
	public void pointWithNoAddressInReachIsAnError() {
		Listener l = run(0, -140);
		// After an error no "complete" follows.
		assertEquals(Arrays.asList("start", "error"), l.events);
	}
}
