/*
 * Adapts the engine's event search callback into a call on the client's VenueSearchListener. The
 * superclass keeps the request and listener given at construction, and each callback converts the
 * engine result into a VenueSearchInformationImpl before handing it on.
 */
package com.alvatec.map.search.event;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class VenueSearchListenerImpl extends RequestListenerImpl implements com.navbuilder.nb.search.event.EventSearchListener {
    public VenueSearchListenerImpl(VenueSearchRequest request, VenueSearchListener listener) {
        super(request, listener);
    }
    
    /**
     * The engine handler argument is not used; the client gets the VenueSearchRequest stored at
     * construction instead.
     */
    public void onEventSearch(com.navbuilder.nb.search.event.EventSearchInformation information,
            EventSearchHandler request) {
        // Markers 2 and 3 bracket the client callback in the log.
        NbiQALogger.logNbiApiCall((byte) 2, "VenueSearchListenerImpl.onEventSearch()", "");
        
        ((VenueSearchListener)mListener).onVenueSearch(new VenueSearchInformationImpl(information), (VenueSearchRequest)mRequest);
        
        NbiQALogger.logNbiApiCall((byte) 3, "VenueSearchListenerImpl.onEventSearch()", "");
    }
}
