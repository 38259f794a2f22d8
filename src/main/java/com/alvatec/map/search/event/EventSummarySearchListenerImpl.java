/*
 * Adapts the library's event-search callback to EventSummarySearchListener, so a summary search
 * arrives through the same raw callback as a plain event search but gets a summary information
 * wrapper.
 */
package com.alvatec.map.search.event;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class EventSummarySearchListenerImpl extends RequestListenerImpl implements
        com.navbuilder.nb.search.event.EventSearchListener
{
    public EventSummarySearchListenerImpl(EventSummarySearchRequest request, EventSummarySearchListener listener)
    {
        super(request, listener);
    }

    /**
     * The handler argument is unused; the caller receives the EventSummarySearchRequest stored at
     * construction, with the result wrapped in EventSummarySearchInformationImpl.
     */
    public void onEventSearch(com.navbuilder.nb.search.event.EventSearchInformation information,
            EventSearchHandler request)
    {
        NbiQALogger.logNbiApiCall((byte) 2, "EventSummarySearchListenerImpl.onEventSearch()", "");
        ((EventSummarySearchListener) mListener).onEventSummarySearch(new EventSummarySearchInformationImpl(
                information), (EventSummarySearchRequest) mRequest);
        NbiQALogger.logNbiApiCall((byte) 3, "EventSummarySearchListenerImpl.onEventSearch()", "");
    }
}
