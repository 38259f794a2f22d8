package com.alvatec.map.search.event;

import com.alvatec.common.NBIListener;

/**
 * Event search asynchronous callback listener
 */
public interface EventSearchListener extends NBIListener
{
    /**
     * Event search callback.
     * 
     * @param information
     *            Event search result
     * @param request
     *            Event search request
     */
    void onEventSearch(EventSearchInformation information, EventSearchRequest request);
}
