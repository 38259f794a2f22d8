package com.alvatec.map.search.movie;

import com.alvatec.common.NBIListener;

/**
 * The listener for a MovieSearchRequest.
 */
public interface MovieSearchListener extends NBIListener {
	/**
	 * Called when a movie search has found one or more results.
	 *
	 * @param information
	 *            The information object of the request
	 * @param handler
	 *            The handler object of the request
	 */
	void onMovieSearch(MovieSearchInformation information, MovieSearchRequest handler);
}
