package com.alvatec.map.search.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.NBIRequest;
import com.alvatec.common.data.EventPOI;
import com.alvatec.map.search.TestListener;

import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

/** Records the callbacks of the event and movie package searches; info is the last result. */
public abstract class EventTestListener extends TestListener {

	public Object info;

	/**
	 * Subclass callbacks come through here, so run() can expect "result" between "start" and
	 * "complete", in that order.
	 */
	protected void result(Object information) {
		info = information;
		events.add("result");
	}

	/** Starts the request, which stays in progress until the main looper runs, and returns its result. */
	@SuppressWarnings("unchecked")
	public <T> T run(NBIRequest request) {
		// Events from an earlier run are cleared so each run is checked alone; info keeps the last
		// result until the next callback replaces it.
		events.clear();
		request.startRequest();
		assertTrue(request.isRequestInProgress());
		// Callbacks wait on the main looper, so the request is still in progress until the looper
		// is idled here.
		ShadowLooper.idleMainLooper();
		assertFalse(request.isRequestInProgress());
		assertEquals(Arrays.asList("start", "result", "complete"), events);
		// T comes from the caller's target type; a wrong type fails with ClassCastException at the
		// caller, not here.
		return (T) info;
	}

	public static Date date(String instant) {
		return Date.from(Instant.parse(instant));
	}

	/** @return the POI's name, then the name and UTC time of each of its events */
	public static String describe(EventPOI poi) {
		StringBuilder s = new StringBuilder(poi.getPlace().getName());
		for (int i = 0; i < poi.getEventCount(); i++) {
			// toInstant prints UTC in ISO-8601, such as 2025-06-14T19:00:00Z, whatever the default
			// time zone.
			s.append(", ").append(poi.getEvent(i).getName()).append(' ').append(poi.getEvent(i).getTime().toInstant());
		}
		return s.toString();
	}
}
