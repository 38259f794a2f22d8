// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.nb.data.EventContent;
import com.navbuilder.nb.data.EventPOI;
import com.navbuilder.nb.data.EventSummary;
import com.navbuilder.nb.search.SearchInformation;

import java.util.ArrayList;
import java.util.List;

/** A page of an event search's results (summaries, venues, theaters, events or movies) with what belongs to it. */
public class EventSearchInformation extends SearchInformation {

	private final String mQuery;
	final List<EventSummary> mSummaries = new ArrayList<EventSummary>();
	final List<EventPOI> mPOIs = new ArrayList<EventPOI>();
	final List<EventContent> mEvents = new ArrayList<EventContent>();

	/** The page of all the results that the parameters ask for; the next/previous page only of the same query. */
	EventSearchInformation(List<?> all, BaseEventSearchParameters params) {
		super(all, params.getDesiredResultCount(), params.getIterationCommand(), state(params));
		mQuery = params.query();
	}

	private static Object state(BaseEventSearchParameters params) {
		return params.getPrevious() instanceof EventSearchInformation
				&& ((EventSearchInformation) params.getPrevious()).mQuery.equals(params.query())
						? params.getPrevious().getResultState() : null;
	}

	@SuppressWarnings("unchecked")
	<T> List<T> page() {
		List<T> page = new ArrayList<T>();
		for (int i = 0; i < getResultCount(); i++) {
			page.add((T) getResult(i));
		}
		return page;
	}

	public int getEventSummaryCount() {
		return mSummaries.size();
	}

	public EventSummary getSummary(int index) throws IndexOutOfBoundsException {
		return mSummaries.get(index);
	}

	public int getPOICount() {
		return mPOIs.size();
	}

	public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
		return mPOIs.get(index);
	}

	public int getEventCount() {
		return mEvents.size();
	}

	public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
		return mEvents.get(index);
	}
}
