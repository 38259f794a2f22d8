/*
 * Exposes one page of event search results as MovieSearchInformation. Each accessor brackets a
 * call on the wrapped EventSearchInformation with a pair of NbiQALogger calls, and turns any
 * returned record into the alvatec types EventContent or EventPOI. getInternalObject returns the
 * wrapped object, which MovieSearchRequest casts back to EventSearchInformation when it builds an
 * iterative request.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchInformation;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

/**
 * The information returned by the Movie Search.
 */
class MovieSearchInformationImpl implements MovieSearchInformation, NBIObject {
	private EventSearchInformation mJccInfo;

	/**
	 * Constructor for an information object from the JCC layer.
	 *
	 * @param information the JCC information object
	 */
	public MovieSearchInformationImpl(Object information) {
		// The argument is cast without a null check, so a null only fails on the first accessor
		// call. An object of the wrong type fails here with ClassCastException.
		mJccInfo = (EventSearchInformation) information;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieSearchInformation#getEventContent(int)
	 */
	public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchInformationImpl.getEventContent()", "" + index);

		// No range check is made here; index goes to the wrapped getEventContent unchanged.
		EventContent content = new EventContent(mJccInfo.getEventContent(index));

		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchInformationImpl.getEventContent()", "");
		return content;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieSearchInformation#getResultCount()
	 */
	public int getResultCount() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchInformationImpl.getResultCount()", "");

		// The result count is the event count, not the POI count; getPOICount reports POIs
		// separately.
		int count = mJccInfo.getEventCount();

		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchInformationImpl.getResultCount()", "" + count);
		return count;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieSearchInformation#hasMoreResults()
	 */
	public boolean hasMoreResults() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchInformationImpl.hasMoreResults()", "");

		boolean ret = mJccInfo.hasMoreResults();

		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchInformationImpl.hasMoreResults()", "" + ret);
		return ret;
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return mJccInfo;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieSearchInformation#getPOI(int)
	 */
	public EventPOI getPOI(int index) {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchInformationImpl.getPOI()", "" + index);
		EventPOI poi = null;
		// The wrapped getPOI is called twice, once to test for null and once to build the
		// EventPOI, so a missing POI returns null instead of being wrapped.
		if(mJccInfo.getPOI(index) != null){
			poi = new EventPOI(mJccInfo.getPOI(index));
		}
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchInformationImpl.getPOI()", "");
		return poi;
	}

	/**
	 * @see com.alvatec.map.search.movie.MovieSearchInformation#getPOICount()
	 */
	public int getPOICount() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchInformationImpl.getPOICount()", "");

		int count = mJccInfo.getPOICount();

		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchInformationImpl.getPOICount()", "" + count);
		return count;
	}
}
