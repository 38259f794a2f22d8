package com.alvatec.map.search.event;

import com.alvatec.common.data.EventSummary;

/**
 * This redefines getResultCount as the number of event summaries. Event indexes in
 * EventSearchRequest are validated against this count.
 */
public interface EventSummarySearchInformation extends EventSearchInformation
{
    /**
     * Get summary result count
     * 
     * @return This number of summary result count
     */
    int getResultCount();

    /**
     * Get event summary
     * 
     * @param index
     *            of the summary
     * @return event summary class
     * @throws IndexOutOfBoundsException
     */
    EventSummary getEventSummary(int index) throws IndexOutOfBoundsException;
}
