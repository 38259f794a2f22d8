/*
 * Adapts the library's event-search callback to VenuePerformancesSearchListener, wrapping each raw
 * result in VenuePerformancesSearchInformationImpl.
 */
package com.alvatec.map.search.event;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class VenuePerformancesSearchListenerImpl extends RequestListenerImpl implements
        com.navbuilder.nb.search.event.EventSearchListener
{

    /**
     * The base class stores the request and listener, and onEventSearch later casts them back to
     * these two types.
     */
    public VenuePerformancesSearchListenerImpl(VenuePerformancesSearchRequest request,
            VenuePerformancesSearchListener listener)
    {
        super(request, listener);
    }

    /**
     * The handler argument is ignored; the caller gets the VenuePerformancesSearchRequest stored
     * at construction, with the raw result wrapped anew on each callback.
     */
    public void onEventSearch(com.navbuilder.nb.search.event.EventSearchInformation information,
            EventSearchHandler request)
    {
        NbiQALogger.logNbiApiCall((byte) 2, "VenuePerformancesSearchListenerImpl.onEventSearch()", "");
        ((VenuePerformancesSearchListener) mListener).onVenuePerformancesSearch(
                new VenuePerformancesSearchInformationImpl(information), ((VenuePerformancesSearchRequest) mRequest));
        NbiQALogger.logNbiApiCall((byte) 3, "VenuePerformancesSearchListenerImpl.onEventSearch()",
                "");
    }
}
