package com.alvatec.map.search.event;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;

/**
 * Read-only view of one page of event search results. The result count counts events across all
 * POIs, so it can differ from the POI count. Indexes start at zero.
 */
public interface EventSearchInformation extends NBIInformation
{
    /**
     * Get result count
     * 
     * @return the number of events over all POIs of the result
     */
    int getResultCount();

    /**
     * Get event content count
     * 
     * @return the number of event content elements
     */
    int getEventContentCount();

    /**
     * Get event content
     * 
     * @param index
     *            the index of the event content
     * @return event content class
     * @throws IndexOutOfBoundsException
     */
    EventContent getEventContent(int index) throws IndexOutOfBoundsException;

    /**
     * Get POI count of the result
     * 
     * @return the number of POI
     */
    int getPOICount();

    /**
     * Get a POI inside the result
     * 
     * @param index
     *            POI index
     * @return one of the results
     * @throws IndexOutOfBoundsException
     */
    EventPOI getPOI(int index) throws IndexOutOfBoundsException;
}
