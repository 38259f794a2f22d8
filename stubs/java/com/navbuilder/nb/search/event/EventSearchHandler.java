// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.nb.data.EventContent;
import com.navbuilder.nb.data.EventPOI;
import com.navbuilder.nb.data.EventPlace;
import com.navbuilder.nb.data.EventSummary;
import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.data.Place;
import com.navbuilder.nb.internal.data.SimpleSearchFilter;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers the event summary, event, venue, venue performance, movie, movie showtime, theater and theater showtime
 * searches from navbuilder/venues.txt (venues and theaters), events.txt, movies.txt and shows.txt (when an event
 * or movie is on where). The parameters' class, search id and search filter say which search it is.
 */
public class EventSearchHandler extends SearchHandler<EventSearchListener> {

	private static final long WEEK = 7 * 24 * 3600;

	public EventSearchHandler(EventSearchListener listener) {
		super(listener);
	}

	public void startRequest(final BaseEventSearchParameters params) {
		post(() -> mListener.onEventSearch(answer(params), this));
	}

	private static EventSearchInformation answer(BaseEventSearchParameters p) {
		final String id = p.getSearchID();
		EventSearchInformation info;
		if (p instanceof EventSearchParameters) {
			EventSearchParameters e = (EventSearchParameters) p;
			List<Show> shows = shows(p, "events", false, s -> anyOf(e.getEventTypes(), s.content.list("category"))
					&& (!"KidFriendly".equals(e.getEventRating()) || "KidFriendly".equals(s.content.get("rating"))));
			if (!e.isProximityMatch()) {
				info = new EventSearchInformation(summaries(shows), p);
				info.mSummaries.addAll(info.<EventSummary>page());
				return info;
			}
			info = new EventSearchInformation(places(shows, true), p);
			for (EventPOI poi : info.<EventPOI>page()) {
				info.mPOIs.add(poi);
				for (int i = 0; i < poi.getEventPlace().getEventsCount(); i++) {
					info.mEvents.add(poi.getEventPlace().getEvent(i));
				}
			}
		} else if (p instanceof VenueSearchParameters && id != null) {
			info = new EventSearchInformation(shows(p, "events", true, s -> s.place.get("id").equals(id)), p);
			List<Show> page = info.page();
			info.mPOIs.addAll(places(page, true));
			for (Show s : page) {
				info.mEvents.add(s.event());
			}
		} else if (p instanceof TheaterSearchParameters && id != null) {
			List<Show> shows = shows(p, "movies", true, s -> s.place.get("id").equals(id));
			info = movies(shows.stream().map(s -> s.content).distinct().collect(Collectors.toList()), shows, p);
		} else if (p instanceof MovieSearchParameters) {
			List<Show> shows = shows(p, "movies", false, s -> id == null || s.content.get("id").equals(id));
			if (id == null) {
				return movies(movies((MovieSearchParameters) p, shows), shows, p);
			}
			info = new EventSearchInformation(places(shows, true), p);
			info.mPOIs.addAll(info.<EventPOI>page());
			info.mEvents.add(content(byId("movies").get(id)));
		} else {
			List<EventPOI> pois = new ArrayList<EventPOI>();
			if (p instanceof VenueSearchParameters) {
				pois = places(shows(p, "events", true, s -> true), false);
			} else {
				for (Record r : search(DataSet.records("venues"), p, r -> r.get("kind").equals("theater"))) {
					pois.add(poi(r));
				}
			}
			info = new EventSearchInformation(pois, p);
			info.mPOIs.addAll(info.<EventPOI>page());
		}
		return info;
	}

	/** An event or movie on at a venue or theater at a time. */
	private static final class Show {
		final Record content;
		final Record place;
		final long time;

		Show(Record content, Record place, long time) {
			this.content = content;
			this.place = place;
			this.time = time;
		}

		EventContent event() {
			return new EventContent(content.get("name"), time, filter(content));
		}
	}

	/**
	 * @return the shows of the events or movies data set in the region and time window whose event or movie (or,
	 *         byPlace, whose place) has the name asked for and that the filter keeps; nearest first, then soonest
	 */
	private static List<Show> shows(BaseEventSearchParameters p, String contents, boolean byPlace, Predicate<Show> keep) {
		Map<String, Record> content = byId(contents);
		Map<String, Record> places = byId("venues");
		List<Show> shows = new ArrayList<Show>();
		for (Record r : DataSet.records("shows")) {
			Record c = content.get(r.get("show"));
			Show s = c == null ? null : new Show(c, places.get(r.get("place")), Long.parseLong(r.get("time")));
			if (s != null && p.inWindow(s.time) && p.inRegion(s.place, RADIUS)
					&& (byPlace ? s.place : c).contains("name", p.getSearchName()) && keep.test(s)) {
				shows.add(s);
			}
		}
		shows.sort(Comparator.comparingDouble((Show s) -> DataSet.distance(s.place, p.getCenter()))
				.thenComparingLong(s -> s.time));
		return shows;
	}

	/** @return how many of the shows of each category start at each time, soonest first */
	private static List<EventSummary> summaries(List<Show> shows) {
		List<Show> sorted = new ArrayList<Show>(shows);
		sorted.sort(Comparator.comparingLong((Show s) -> s.time).thenComparing(s -> s.content.get("category")));
		List<EventSummary> summaries = new ArrayList<EventSummary>();
		for (Show s : sorted) {
			String code = s.content.get("category");
			int last = summaries.size() - 1;
			int count = 1;
			if (last >= 0 && summaries.get(last).getTime() == s.time && summaries.get(last).getCategoryCode().equals(code)) {
				count += summaries.remove(last).getCount();
			}
			summaries.add(new EventSummary(code, s.content.get("categoryname"), s.time, count));
		}
		return summaries;
	}

	/** @return the places of the shows in their order, each with its shows as events if withEvents */
	private static List<EventPOI> places(List<Show> shows, boolean withEvents) {
		Map<Record, EventPOI> pois = new LinkedHashMap<Record, EventPOI>();
		for (Show s : shows) {
			EventPOI poi = pois.computeIfAbsent(s.place, EventSearchHandler::poi);
			if (withEvents) {
				poi.getEventPlace().addEvent(s.event());
			}
		}
		return new ArrayList<EventPOI>(pois.values());
	}

	/** @return the movies with the name, genres and showing type asked for, in the order asked for */
	private static List<Record> movies(MovieSearchParameters p, List<Show> shows) {
		List<Record> shown = shows.stream().map(s -> s.content).collect(Collectors.toList());
		long now = p.getReferenceTime();
		List<Record> movies = new ArrayList<Record>();
		for (Record r : DataSet.records("movies")) {
			long release = Long.parseLong(r.get("release"));
			String type = p.getShowingType();
			boolean showing = "OpeningThisWeek".equals(type) ? release > now && release <= now + WEEK
					: "ComingSoon".equals(type) ? release > now + WEEK
					: shown.contains(r) && release <= now && (!"TopBoxOffice".equals(type) || r.number("rank") > 0);
			if (showing && r.contains("name", p.getSearchName()) && anyOf(p.getGenres(), r.list("genres"))) {
				movies.add(r);
			}
		}
		Comparator<Record> byName = Comparator.comparing(r -> r.get("name"));
		if ("MostRecent".equals(p.getSorting())) {
			movies.sort(Comparator.comparingLong((Record r) -> -Long.parseLong(r.get("release"))).thenComparing(byName));
		} else if ("MostPopular".equals(p.getSorting())) {
			movies.sort(Comparator.comparingDouble((Record r) -> r.number("rank") > 0 ? r.number("rank") : Double.MAX_VALUE)
					.thenComparing(byName));
		} else {
			movies.sort(byName);
		}
		return movies;
	}

	/** @return the page of the movies, with the places of their shows and those shows */
	private static EventSearchInformation movies(List<Record> movies, List<Show> shows, BaseEventSearchParameters p) {
		EventSearchInformation info = new EventSearchInformation(movies, p);
		List<Record> page = info.page();
		for (Record r : page) {
			info.mEvents.add(content(r));
		}
		info.mPOIs.addAll(places(shows.stream().filter(s -> page.contains(s.content)).collect(Collectors.toList()), true));
		return info;
	}

	/** @return true if nothing (or "All") is asked for or a value is among those asked for */
	private static boolean anyOf(List<String> asked, List<String> values) {
		return asked.isEmpty() || asked.contains("All") || !Collections.disjoint(asked, values);
	}

	private static Map<String, Record> byId(String name) {
		Map<String, Record> records = new HashMap<String, Record>();
		for (Record r : DataSet.records(name)) {
			records.put(r.get("id"), r);
		}
		return records;
	}

	private static EventContent content(Record movie) {
		return new EventContent(movie.get("name"), Long.parseLong(movie.get("release")), filter(movie));
	}

	private static EventPOI poi(Record r) {
		Place place = place(r);
		return new EventPOI(new EventPlace(place.getName(), place.getLocation()), filter(r));
	}

	/** @return the search id of a venue, theater, event or movie */
	private static SimpleSearchFilter filter(Record r) {
		SimpleSearchFilter filter = new SimpleSearchFilter("id");
		filter.addSearchPair(new Pair("id", r.get("id")));
		return filter;
	}
}
