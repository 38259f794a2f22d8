/*
 * Passes the event search handler's callback on to the application's
 * TheaterShowtimeSearchListener. TheaterShowtimeSearchRequest creates one with itself and the
 * listener and registers it with the handler. Each onEventSearch wraps the raw result and hands it
 * on together with that request.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchInformation;
import com.navbuilder.nb.search.event.EventSearchListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class TheaterShowtimeSearchListenerImpl extends RequestListenerImpl 
                implements EventSearchListener
{
    /**
     * Binds the NBI request to its NBI listener.
     * @param nbiHandler
     * @param nbiListener
     */
    public TheaterShowtimeSearchListenerImpl(TheaterShowtimeSearchRequest nbiHandler,
                                    TheaterShowtimeSearchListener nbiListener)
    {
        super(nbiHandler, nbiListener);
    }

    /**
     * @see EventSearchListener#onEventSearch
     */
    public void onEventSearch(EventSearchInformation jccInfo,
                        EventSearchHandler jccHandler)
    {
        NbiQALogger.logNbiApiCall((byte) 2, "TheaterShowtimeSearchListenerImpl.onEventSearch()", "");
        //wrap the result and forward it to the NBI listener
        ((TheaterShowtimeSearchListener)mListener).onTheaterShowtimesSearch(
                    new TheaterShowtimeSearchInformationImpl(jccInfo), 
                    (TheaterShowtimeSearchRequest)mRequest);
        // This closing log entry is written only if the application listener returns normally; an
        // exception thrown by the listener skips it and propagates to the caller of onEventSearch.
        NbiQALogger.logNbiApiCall((byte) 3, "TheaterShowtimeSearchListenerImpl.onEventSearch()", "");
    }
    
    
}
