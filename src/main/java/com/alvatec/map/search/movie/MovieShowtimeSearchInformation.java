package com.alvatec.map.search.movie;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;

/**
 * Interface for a MovieShowtimeSearchRequest's result.
 */
public interface MovieShowtimeSearchInformation extends NBIInformation {
	/**
	 * Returns the event content of the first result.
	 *
	 * @return the event content, or null if there is none
	 */
	EventContent getEventContent();

	/**
	 * Returns the number of database entries in this result set.
	 *
	 * @return the number of database entries in this result set.
	 */
	int getResultCount();

	/**
	 * Gets one of the POIs associated with this result set.
	 *
	 * @param index
	 *            Index of the item to retrieve
	 * @return The POI information with the given index
	 * @throws IndexOutOfBoundsException
	 *             Is thrown if an index is given that is out of range.
	 */
	EventPOI getPOI(int index) throws IndexOutOfBoundsException;
}
