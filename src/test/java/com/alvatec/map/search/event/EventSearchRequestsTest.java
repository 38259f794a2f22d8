/*
 * Robolectric tests for four event searches that share one Listener whose callbacks all hand their
 * information to result. Each test passes requests to l.run and checks the information it returns.
 * The summary search counts events per category over a fixed region with a bounding box and a
 * weekend window; the event search lists venues and events for one chosen summary row, with
 * forward and back pages; the venue search lists venues nearest first and by name; and the venue
 * performances search gives one chosen venue's performances. The tests also check that running a
 * summary or venue request again after a search from one of its rows gives the same result.
 */
package com.alvatec.map.search.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alvatec.map.search.event.EventTestListener.date;
import static com.alvatec.map.search.event.EventTestListener.describe;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSearchRequestsTest {

	private static final SearchRegion IRVINE = new SearchRegion(new Coordinates(33.6846, -117.8265),
			new BoundingBox(new Coordinates(33.75, -117.90), new Coordinates(33.60, -117.70)));
	private static final Date SAT = date("2025-06-14T00:00:00Z");
	private static final Date SUN_NIGHT = date("2025-06-15T23:59:59Z");

	/** Receives every search of the package. */
	static class Listener extends EventTestListener implements EventSummarySearchListener, EventSearchListener,
			VenueSearchListener, VenuePerformancesSearchListener {
		public void onEventSummarySearch(EventSummarySearchInformation information, EventSummarySearchRequest request) {
			result(information);
		}

		public void onEventSearch(EventSearchInformation information, EventSearchRequest request) {
			result(information);
		}

		public void onVenueSearch(VenueSearchInformation information, VenueSearchRequest request) {
			result(information);
		}

		public void onVenuePerformancesSearch(VenuePerformancesSearchInformation information,
				VenuePerformancesSearchRequest request) {
			result(information);
		}
	}

	private final Listener l = new Listener();

	private EventSummarySearchRequest summary(String rating) {
		// The rating must be one the request knows; an unknown one throws IllegalArgumentException
		// at construction.
		return new EventSummarySearchRequest(TestListener.context(), IRVINE, null, null, SAT, SUN_NIGHT, rating, -1, 0, l);
	}

	private static List<String> rows(EventSummarySearchInformation info) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < info.getResultCount(); i++) {
			// One row per summary entry, as "category name count".
			rows.add(info.getEventSummary(i).getCategory().getName() + " " + info.getEventSummary(i).getCount());
		}
		return rows;
	}

	@Test
	public void summarySearchCountsEventsPerCategoryAndStartInRegionAndWindow() {
		EventSummarySearchInformation info = l.run(summary("All"));
		// Family and Concerts appear twice, so entries are not merged by category name.
		assertEquals(Arrays.asList("Sports 1", "Family 1", "Concerts 3", "Comedy 1", "Family 1", "Concerts 1"), rows(info));
		assertEquals("CON", info.getEventSummary(2).getCategory().getCode());
		info = l.run(summary("KidFriendly"));
		// KidFriendly keeps fewer rows and cuts the first Concerts count from 3 to 1.
		assertEquals(Arrays.asList("Sports 1", "Family 1", "Concerts 1", "Family 1"), rows(info));
	}

	@Test
	public void eventSearchGivesTheVenuesAndEventsOfTheChosenSummaryRow() {
		EventSummarySearchRequest summary = summary("All");
		EventSummarySearchInformation rows = l.run(summary);
		// Row index 2 is the "Concerts 3" row, and its three events come back as three venues with
		// -1.
		EventSearchInformation info = l.run(new EventSearchRequest(TestListener.context(), rows, summary, 2, -1, l));
		assertEquals(3, info.getPOICount());
		assertEquals("Barclay Playhouse, Jazz Under the Stars 2025-06-14T19:30:00Z", describe(info.getPOI(0)));
		assertEquals("Segerstrom Arts Hall, Rock the Coast 2025-06-14T19:30:00Z", describe(info.getPOI(1)));
		assertEquals("Irvine Meadows Amphitheater, Summer Symphony 2025-06-14T19:30:00Z", describe(info.getPOI(2)));
		assertEquals(3, info.getResultCount());
		assertEquals(3, info.getEventContentCount());
		assertFalse(info.hasMoreResults());
	}

	@Test
	public void eventSearchPagesGoForwardAndBack() {
		EventSummarySearchRequest summary = summary("All");
		// Same row 2, now with pages of 2: the first page holds two venues and reports more.
		EventSearchRequest first = new EventSearchRequest(TestListener.context(), l.run(summary), summary, 2, 2, l);
		EventSearchInformation info = l.run(first);
		assertEquals("Segerstrom Arts Hall", info.getPOI(1).getPlace().getName());
		assertTrue(info.hasMoreResults());
		// Byte 2 gives the last venue; byte 3 from there goes back to the first page.
		info = l.run(new EventSearchRequest(TestListener.context(), first, info, (byte) 2, l));
		assertEquals(1, info.getPOICount());
		assertEquals("Irvine Meadows Amphitheater", info.getPOI(0).getPlace().getName());
		assertFalse(info.hasMoreResults());
		info = l.run(new EventSearchRequest(TestListener.context(), first, info, (byte) 3, l));
		assertEquals("Barclay Playhouse", info.getPOI(0).getPlace().getName());
	}

	@Test
	public void summaryAndVenueSearchesGiveTheSameAgainAfterASearchFromOneOfTheirRows() {
		EventSummarySearchRequest summary = summary("All");
		EventSummarySearchInformation rows = l.run(summary);
		l.run(new EventSearchRequest(TestListener.context(), rows, summary, 2, 2, l));
		// The explicit type argument picks what l.run returns; the rows must match the first
		// run's.
		assertEquals(rows(rows), rows(l.<EventSummarySearchInformation>run(summary)));
		VenueSearchRequest venues = new VenueSearchRequest(TestListener.context(), IRVINE, null, SAT, SUN_NIGHT, -1, 0, l);
		VenueSearchInformation found = l.run(venues);
		// Index 1 picks Barclay Playhouse, the second venue found.
		l.run(new VenuePerformancesSearchRequest(TestListener.context(), found, venues, 1, 3, l));
		found = l.run(venues);
		assertEquals(4, found.getResultCount());
		assertEquals("Bren Events Arena", found.getPOI(0).getPlace().getName());
	}

	@Test
	public void venueSearchFindsVenuesWithEventsInRegionAndWindowNearestFirst() {
		VenueSearchInformation info = l.run(new VenueSearchRequest(TestListener.context(), IRVINE, null, SAT, SUN_NIGHT, -1, 0, l));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < info.getResultCount(); i++) {
			names.add(info.getPOI(i).getPlace().getName());
		}
		assertEquals(Arrays.asList("Bren Events Arena", "Barclay Playhouse", "Segerstrom Arts Hall",
				"Irvine Meadows Amphitheater"), names);
		// "hall" matches "Segerstrom Arts Hall" despite the capital H.
		info = l.run(new VenueSearchRequest(TestListener.context(), IRVINE, "hall", SAT, SUN_NIGHT, -1, 0, l));
		assertEquals(1, info.getResultCount());
		assertEquals("Segerstrom Arts Hall", info.getPOI(0).getPlace().getName());
	}

	@Test
	public void venuePerformancesSearchGivesTheChosenVenueWithItsPerformances() {
		VenueSearchRequest venues = new VenueSearchRequest(TestListener.context(), IRVINE, null, SAT, SUN_NIGHT, -1, 0, l);
		VenueSearchInformation found = l.run(venues);
		VenuePerformancesSearchInformation info = l.run(
				new VenuePerformancesSearchRequest(TestListener.context(), found, venues, 1, 3, l));
		assertEquals("Barclay Playhouse, Puppet Circus 2025-06-14T14:00:00Z, Jazz Under the Stars 2025-06-14T19:30:00Z, "
				+ "Puppet Circus 2025-06-15T14:00:00Z", describe(info.getPOI()));
		// Three performances come back and more are reported.
		assertTrue(info.hasMoreResults());
	}

	@Test(expected = IllegalArgumentException.class)
	public void summarySearchRejectsAnUnknownRating() {
		// Fails at construction, before any request starts.
		summary("Adults");
	}
}
