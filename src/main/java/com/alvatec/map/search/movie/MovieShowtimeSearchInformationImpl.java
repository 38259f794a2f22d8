/*
 * Presents an event search result as a showtime result: getEventContent looks only at the first
 * event, while getResultCount and getPOI work over the POIs. Each accessor brackets its call on
 * the wrapped EventSearchInformation with a pair of NbiQALogger calls. getInternalObject returns
 * the wrapped object.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchInformation;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

/**
 * The information returned by the movie showtime search.
 */
class MovieShowtimeSearchInformationImpl implements MovieShowtimeSearchInformation, NBIObject {
	private EventSearchInformation mJccInfo;

	/**
	 * Constructor for an information object from the JCC layer.
	 *
	 * @param information the JCC information object
	 */
	public MovieShowtimeSearchInformationImpl(Object information) {
		// There is no null check, so a null information only fails when an accessor is first
		// called.
		mJccInfo = (EventSearchInformation) information;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieShowtimeSearchInformation#getEventContent()
	 */
	public EventContent getEventContent() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieShowtimeSearchInformationImpl.getEventContent()", "");
		// With zero events the method returns null instead of asking for index 0. With three
		// events, only event 0 is wrapped; the other two can't be reached through this interface.
		EventContent content = (mJccInfo.getEventCount() == 0? null: new EventContent(mJccInfo.getEventContent(0)));
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieShowtimeSearchInformationImpl.getEventContent()", "");
		return content;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieShowtimeSearchInformation#getPOI(int)
	 */
	public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieShowtimeSearchInformationImpl.getPOI()", "" + index);
		// Unlike MovieSearchInformationImpl.getPOI, there is no null test, so whatever the wrapped
		// getPOI returns goes straight into the EventPOI constructor.
		EventPOI poi = new EventPOI(mJccInfo.getPOI(index));
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieShowtimeSearchInformationImpl.getPOI()", "");
		return poi;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieShowtimeSearchInformation#getResultCount()
	 */
	public int getResultCount() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieShowtimeSearchInformationImpl.getResultCount()", "");
		// The result count here is the POI count, not the event count, so it gives the index range
		// that getPOI works over.
		int count = mJccInfo.getPOICount();
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieShowtimeSearchInformationImpl.getResultCount()", "" + count);
		return count;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieShowtimeSearchInformation#hasMoreResults()
	 */
	public boolean hasMoreResults() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieShowtimeSearchInformationImpl.hasMoreResults()", "");
		boolean ret = mJccInfo.hasMoreResults();
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieShowtimeSearchInformationImpl.hasMoreResults()", "" + ret);
		return ret;
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return mJccInfo;
	}
}
