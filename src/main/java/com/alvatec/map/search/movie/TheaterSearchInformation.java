package com.alvatec.map.search.movie;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventPOI;

/**
 * Search information for results from
 * <code>TheaterSearchRequest</code>.
 * @see TheaterSearchRequest
 * @see TheaterSearchListener
 */
public interface TheaterSearchInformation extends NBIInformation {
    /**
     * Gets the number of theater POIs contained
     * within the results of this request.
     * @return the number of theater POIs contained
     * by this information.
     */
    int getResultCount();

    /**
     * Gets a theater <code>POI</code> from the
     * index specified within the results.
     * <p>
     * This POI object can be used in
     * subsequent theater requests.
     * @param index The index of the theater
     *              POI to be extracted from the
     *              result set. The first index
     *              starts with {@code 0} to
     *              {@code getResultCount() - 1}.
     * @return The <code>EventPOI</code> extracted
     *                          from the result set.
     * @throws IndexOutOfBoundsException If {@code index}
     *                                   is {@code < 0} or <br/>
     *                                   {@code >= getResultCount()}.
     */
    EventPOI getPOI(int index)
        throws IndexOutOfBoundsException;
}
