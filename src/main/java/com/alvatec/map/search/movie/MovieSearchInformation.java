package com.alvatec.map.search.movie;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;

/**
 * Interface for an iteration result of MovieSearchRequest.
 */
public interface MovieSearchInformation extends NBIInformation {
	/**
	 * Returns the number of event content in this result set.
	 *
	 * @return the number of event content in this result set
	 */
	int getResultCount();

	/**
	 * Gets the movie information with the given index.
	 *
	 * @param index
	 *            the index of this result set item
	 * @return the movie information with the given index
	 * @throws IndexOutOfBoundsException
	 *             IndexOutOfBoundsException
	 */
	EventContent getEventContent(int index) throws IndexOutOfBoundsException;

	/**
	 * Get the POI with the given index.
	 *
	 * @param index the index of the POI
	 * @return the indexed POI or null if there is none
	 */
	EventPOI getPOI(int index);

	/**
	 * The total number of POIs.
	 *
	 * @return the number of POIs
	 */
	int getPOICount();
}
