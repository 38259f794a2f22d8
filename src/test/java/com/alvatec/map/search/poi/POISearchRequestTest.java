/*
 * Tests POI searches by name and category, paging forward and back, cancellation and the slice
 * limit. The run helper starts a request, asserts that no callback has fired yet, idles the
 * Robolectric main looper and asserts that the request finished. Results are then read from the
 * listener's last POISearchInformation.
 */
package com.alvatec.map.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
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
public class POISearchRequestTest {

	private static final Coordinates IRVINE = new Coordinates(33.6846, -117.8265);

	static class Listener extends TestListener implements POISearchListener {
		/**
		 * Each result replaces this, so after a paging call it holds only that page.
		 */
		POISearchInformation info;

		public void onLocalSearch(POISearchInformation information, POISearchRequest request) {
			info = information;
			events.add("result");
		}

		List<String> names() {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < info.getResultCount(); i++) {
				names.add(info.getPOI(i).getPlace().getName());
			}
			return names;
		}
	}

	/**
	 * The empty event list right after startRequest shows that even the start callback waits for
	 * the looper.
	 */
	private static Listener run(POISearchRequest request, Listener listener) {
		listener.events.clear();
		request.startRequest();
		assertTrue(request.isRequestInProgress());
		assertTrue(listener.events.isEmpty());
		ShadowLooper.idleMainLooper();
		assertFalse(request.isRequestInProgress());
		return listener;
	}

	@Test
	public void findsPOIsByNameAndCategoryInRegionNearestFirst() {
		Listener l = new Listener();
		SearchRegion region = new SearchRegion(IRVINE,
				new BoundingBox(new Coordinates(33.75, -117.90), new Coordinates(33.60, -117.70)));
		// The query text and the category filter together leave three restaurants, and -1 asks for
		// all of them in one answer.
		run(new POISearchRequest(TestListener.context(), region, "pizza", new String[] { "restaurant" }, -1, 0, l), l);
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		assertEquals(Arrays.asList("Jamboree Pizza & Pasta", "Campus Pizza", "Spectrum Pizza Kitchen"), l.names());
		assertEquals("Irvine", l.info.getPOI(0).getPlace().getLocation().getCity());
		assertFalse(l.info.hasMoreResults());
	}

	@Test
	public void pagingRequestsGiveNextAndPreviousPages() {
		Listener l = new Listener();
		// This search has no query text, only a category, and a region without a box. Slice 2
		// splits the five matches into pages of 2, 2 and 1.
		POISearchRequest first = new POISearchRequest(TestListener.context(), new SearchRegion(IRVINE, null), null,
				new String[] { "pizza" }, 2, 0, l);
		run(first, l);
		assertEquals(Arrays.asList("Woodbridge Pizzeria", "Jamboree Pizza & Pasta"), l.names());
		assertTrue(l.info.hasMoreResults());
		run(new POISearchRequest(TestListener.context(), first, l.info, (byte) 2, l), l);
		assertEquals(Arrays.asList("Campus Pizza", "Spectrum Pizza Kitchen"), l.names());
		assertTrue(l.info.hasMoreResults());
		// first is passed again, yet the page after the second one comes back, so paging follows
		// the info given.
		run(new POISearchRequest(TestListener.context(), first, l.info, (byte) 2, l), l);
		assertEquals(Arrays.asList("Newport Pizza Co."), l.names());
		assertFalse(l.info.hasMoreResults());
		// Byte 3 steps back from the last page to the middle one.
		run(new POISearchRequest(TestListener.context(), first, l.info, (byte) 3, l), l);
		assertEquals(Arrays.asList("Campus Pizza", "Spectrum Pizza Kitchen"), l.names());
	}

	@Test
	public void cancelledRequestGivesNoResult() {
		Listener l = new Listener();
		POISearchRequest request = new POISearchRequest(TestListener.context(), new SearchRegion(IRVINE, null), null,
				null, -1, 0, l);
		request.startRequest();
		// The request is cancelled before the looper runs, so the queued start and result are
		// dropped and only the cancelled callback arrives.
		request.cancelRequest();
		assertFalse(request.isRequestInProgress());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("cancelled"), l.events);
	}

	@Test(expected = IllegalArgumentException.class)
	public void sliceSizeAboveTwentyIsRejected() {
		// Only 21 is shown to throw, in the constructor; 20 is not tested here.
		new POISearchRequest(TestListener.context(), new SearchRegion(IRVINE, null), null, null, 21, 0, new Listener());
	}
}
