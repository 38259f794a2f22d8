package com.alvatec.map.search.event;

import com.alvatec.common.NBIListener;

/**
 * Event summary search asynchronous callback listener
 */
public interface EventSummarySearchListener extends NBIListener
{
    /**
     * Event summary search callback.
     * 
     * @param information
     *            Search result
     * @param request
     *            Search request
     */
    void onEventSummarySearch(EventSummarySearchInformation information, EventSummarySearchRequest request);
}
