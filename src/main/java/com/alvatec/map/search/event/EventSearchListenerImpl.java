/*
 * Adapts the library's event-search callback to the public EventSearchListener, wrapping each raw
 * result in EventSearchInformationImpl and passing along the request kept by the base class.
 */
package com.alvatec.map.search.event;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class EventSearchListenerImpl extends RequestListenerImpl implements com.navbuilder.nb.search.event.EventSearchListener
{
    public EventSearchListenerImpl(EventSearchRequest request, EventSearchListener listener)
    {
        super(request, listener);
    }

    /**
     * The handler argument is ignored and the stored EventSearchRequest is reported instead; the
     * casts on mListener and mRequest hold because the constructor accepts only these two types.
     */
    public void onEventSearch(com.navbuilder.nb.search.event.EventSearchInformation information,
            EventSearchHandler request)
    {
        NbiQALogger.logNbiApiCall((byte) 2, "EventSearchListenerImpl.onEventSearch()", "");
        ((EventSearchListener) mListener).onEventSearch(new EventSearchInformationImpl(information),
                (EventSearchRequest) mRequest);
        NbiQALogger.logNbiApiCall((byte) 3, "EventSearchListenerImpl.onEventSearch()", "");
    }
}
