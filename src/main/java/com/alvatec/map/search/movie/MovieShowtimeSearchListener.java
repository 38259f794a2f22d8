package com.alvatec.map.search.movie;

import com.alvatec.common.NBIListener;

/**
 * The listener to use for a MovieShowtimeSearchRequest.
 */
public interface MovieShowtimeSearchListener extends NBIListener {

	/**
	 * Called when a movie showtime search has found one or more results.
	 *
	 * @param information
	 *            The information object of the request
	 * @param handler
	 *            The handler object of the request
	 */
	void onMovieShowtimesSearch(MovieShowtimeSearchInformation information, MovieShowtimeSearchRequest handler);
}
