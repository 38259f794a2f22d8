/*
 * Forwards event search callbacks for a showtime search to the MovieShowtimeSearchListener stored
 * by RequestListenerImpl, wrapping the result in MovieShowtimeSearchInformationImpl. It implements
 * the same listener interface as MovieSearchListenerImpl; only the wrapper type and the callback
 * it calls differ.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchInformation;
import com.navbuilder.nb.search.event.EventSearchListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

/**
 * The JccListener object which will be called by the JCC layer.
 */
class MovieShowtimeSearchListenerImpl extends RequestListenerImpl implements EventSearchListener {
	public MovieShowtimeSearchListenerImpl(MovieShowtimeSearchRequest handler, MovieShowtimeSearchListener listener) {
		super(handler, listener);
	}

	/**
	 * @see com.navbuilder.nb.search.event.EventSearchListener#onEventSearch(com.navbuilder.nb.search.event.EventSearchInformation, com.navbuilder.nb.search.event.EventSearchHandler)
	 */
	public void onEventSearch(EventSearchInformation info, EventSearchHandler handler) {
		// The EventSearchHandler argument is ignored; the listener receives the
		// MovieShowtimeSearchRequest passed in at construction.
		NbiQALogger.logNbiApiCall((byte) 2,
				"MovieShowtimeSearchListenerImpl.onEventSearch()", "");
		((MovieShowtimeSearchListener) mListener).onMovieShowtimesSearch(
				new MovieShowtimeSearchInformationImpl(info),
				(MovieShowtimeSearchRequest) mRequest);
		NbiQALogger.logNbiApiCall((byte) 3,
				"MovieShowtimeSearchListenerImpl.onEventSearch()", "");
	}
}
