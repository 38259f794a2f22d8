/*
 * Tests movie, movie showtime, theater and theater showtime searches through one shared listener.
 * EventTestListener.run starts each request, idles the main looper, checks the start, result and
 * complete sequence, and returns the last result. Movie searches use a fixed box around Irvine and
 * a Friday-to-Sunday-night window. Showtime requests take an earlier result, its request and an
 * index, so the tests nest one run inside the next. Showtimes are compared as UTC strings built by
 * describe.
 */
package com.alvatec.map.search.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alvatec.map.search.event.EventTestListener.date;
import static com.alvatec.map.search.event.EventTestListener.describe;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.map.search.TestListener;
import com.alvatec.map.search.event.EventTestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieSearchRequestsTest {

	private static final Coordinates IRVINE = new Coordinates(33.6846, -117.8265);
	/**
	 * The first corner is the north-west one and the second the south-east one, around the Irvine
	 * center.
	 */
	private static final SearchRegion BOX = new SearchRegion(IRVINE,
			new BoundingBox(new Coordinates(33.75, -117.90), new Coordinates(33.60, -117.70)));
	/**
	 * The window runs from Friday 00:00 UTC to Sunday 23:59:59 UTC, and every showtime checked
	 * below falls on the Saturday in between.
	 */
	private static final Date FRI = date("2025-06-13T00:00:00Z");
	private static final Date SUN_NIGHT = date("2025-06-15T23:59:59Z");

	/** Receives every search of the package. */
	static class Listener extends EventTestListener implements MovieSearchListener, MovieShowtimeSearchListener,
			TheaterSearchListener, TheaterShowtimeSearchListener {
		/**
		 * Each callback only hands its information to result, which keeps it and records the
		 * "result" event that run expects.
		 */
		public void onMovieSearch(MovieSearchInformation information, MovieSearchRequest request) {
			result(information);
		}

		public void onMovieShowtimesSearch(MovieShowtimeSearchInformation information, MovieShowtimeSearchRequest request) {
			result(information);
		}

		public void onTheaterSearch(TheaterSearchInformation information, TheaterSearchRequest request) {
			result(information);
		}

		public void onTheaterShowtimesSearch(TheaterShowtimeSearchInformation information,
				TheaterShowtimeSearchRequest request) {
			result(information);
		}
	}

	/**
	 * Shared by every run in a test; run clears its events each time, and each new result replaces
	 * info.
	 */
	private final Listener l = new Listener();

	/**
	 * Only genres, showing type, sort and slice vary, while the region, the time window and the
	 * other arguments stay fixed.
	 */
	private MovieSearchRequest movies(String[] genres, String showing, String sort, int slice) {
		return new MovieSearchRequest(TestListener.context(), BOX, null, genres, FRI, SUN_NIGHT, showing, sort, slice, 0, l);
	}

	private static List<String> titles(MovieSearchInformation info) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < info.getResultCount(); i++) {
			titles.add(info.getEventContent(i).getName());
		}
		return titles;
	}

	@Test
	public void movieSearchFindsMoviesByShowingTypeAndGenreInTheAskedOrderWithTheirTheaters() {
		// A slice of -1 returns all five titles in one answer.
		MovieSearchInformation info = l.run(movies(null, "NowInTheater", "Alphabetical", -1));
		assertEquals(Arrays.asList("Galaxy Raiders", "Laugh Again", "Laugh Track", "Paper Hearts", "Puppy Patrol"),
				titles(info));
		// The theater list is separate from the title list, so five movies come with four
		// theaters.
		assertEquals(4, info.getPOICount());
		assertEquals("Westpark Cinema", info.getPOI(0).getPlace().getName());
		// The genre filter keeps two titles, given in popularity order rather than alphabetically.
		assertEquals(Arrays.asList("Puppy Patrol", "Laugh Track"),
				titles(l.run(movies(new String[] { "GCO" }, "TopBoxOffice", "MostPopular", -1))));
		assertEquals(Arrays.asList("Night Signal"), titles(l.run(movies(null, "OpeningThisWeek", "MostRecent", -1))));
		assertEquals(Arrays.asList("Ocean Deep"), titles(l.run(movies(null, "ComingSoon", "MostRecent", -1))));
	}

	@Test
	public void movieShowtimeSearchGivesTheTheatersShowingTheChosenMovieWithTheirTimes() {
		MovieSearchRequest request = movies(null, "NowInTheater", "Alphabetical", -1);
		// The inner run performs the movie search first. Its result, the request and index 0 then
		// pick Galaxy Raiders, the first alphabetical title.
		MovieShowtimeSearchInformation info = l.run(
				new MovieShowtimeSearchRequest(TestListener.context(), l.run(request), request, 0, -1, l));
		assertEquals("Galaxy Raiders", info.getEventContent().getName());
		assertEquals(3, info.getResultCount());
		// Each theater carries only the chosen movie's times; Spectrum Cinemas has two showings,
		// so describe lists both.
		assertEquals("Westpark Cinema, Galaxy Raiders 2025-06-14T19:00:00Z", describe(info.getPOI(0)));
		assertEquals("Tustin Cinema, Galaxy Raiders 2025-06-14T20:00:00Z", describe(info.getPOI(1)));
		assertEquals("Spectrum Cinemas, Galaxy Raiders 2025-06-14T18:00:00Z, Galaxy Raiders 2025-06-14T21:00:00Z",
				describe(info.getPOI(2)));
		assertFalse(info.hasMoreResults());
	}

	@Test
	public void movieSearchPagesAndAShowtimeSearchFromALaterPageStartsAtItsFirstTheater() {
		// Slice 2 over five titles gives pages of 2, 2 and 1.
		MovieSearchRequest first = movies(null, "NowInTheater", "Alphabetical", 2);
		MovieSearchInformation info = l.run(first);
		assertTrue(info.hasMoreResults());
		MovieSearchRequest second = new MovieSearchRequest(TestListener.context(), first, info, (byte) 2, l);
		info = l.run(second);
		assertEquals(Arrays.asList("Laugh Track", "Paper Hearts"), titles(info));
		info = l.run(new MovieSearchRequest(TestListener.context(), second, info, (byte) 2, l));
		assertEquals(Arrays.asList("Puppy Patrol"), titles(info));
		assertFalse(info.hasMoreResults());
		// Passing first with the last page's info and byte 3 returns the middle page, so the step
		// is taken from the info given, not from the request.
		info = l.run(new MovieSearchRequest(TestListener.context(), first, info, (byte) 3, l));
		assertEquals(Arrays.asList("Laugh Track", "Paper Hearts"), titles(info));
		// Index 0 counts within the current page, so it picks Laugh Track. Slice 1 returns one
		// theater and leaves more to fetch.
		MovieShowtimeSearchInformation times = l.run(new MovieShowtimeSearchRequest(TestListener.context(), info, first, 0, 1, l));
		assertEquals("Laugh Track", times.getEventContent().getName());
		assertEquals("Westpark Cinema", times.getPOI(0).getPlace().getName());
		assertTrue(times.hasMoreResults());
	}

	@Test
	public void theaterSearchFindsTheatersByNameAroundTheCenterNearestFirst() {
		TheaterSearchInformation info = l.run(new TheaterSearchRequest(TestListener.context(), BOX, "cinema", -1, 0, l));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < info.getResultCount(); i++) {
			names.add(info.getPOI(i).getPlace().getName());
		}
		assertEquals(Arrays.asList("Westpark Cinema", "Tustin Cinema", "Spectrum Cinemas"), names);
	}

	@Test
	public void theaterShowtimeSearchGivesTheChosenTheaterWithTheMoviesItShows() {
		TheaterSearchRequest request = new TheaterSearchRequest(TestListener.context(), BOX, "spectrum", -1, 0, l);
		TheaterShowtimeSearchInformation info = l.run(
				new TheaterShowtimeSearchRequest(TestListener.context(), l.run(request), 0, request, 2, l));
		assertEquals("Spectrum Cinemas, Puppy Patrol 2025-06-14T11:00:00Z, Galaxy Raiders 2025-06-14T18:00:00Z, "
				+ "Galaxy Raiders 2025-06-14T21:00:00Z", describe(info.getEventPOI()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void movieSearchRejectsAnUnknownShowingType() {
		// The unknown showing type throws in the constructor, before any request starts.
		movies(null, "Tomorrow", "Alphabetical", -1);
	}
}
