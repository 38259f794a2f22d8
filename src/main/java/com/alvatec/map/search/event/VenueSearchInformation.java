package com.alvatec.map.search.event;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventPOI;

/**
 * Includes results of a venue search.
 * 
 */
public interface VenueSearchInformation extends NBIInformation {
    
    /**
     * Gets an EventPOI found by the search
     * @param index Specifies which EventPOI will be retrieved
     * @return EventPOI object retrieved
     * @throws IndexOutOfBoundsException if the index is invalid
     */
    public EventPOI getPOI(int index)  throws IndexOutOfBoundsException;

    /**
     * Gets the number of results of search.
     * @return the number of EventPOIs retrieved by the search
     */
    public int getResultCount();
}
