/*
 * Turns the underlying event search callback into a TheaterSearchListener callback.
 * TheaterSearchRequest creates one with itself and the application listener and hands it to the
 * event search handler. Each result that reaches onEventSearch is wrapped in a new
 * TheaterSearchInformationImpl and passed on.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchInformation;
import com.navbuilder.nb.search.event.EventSearchListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class TheaterSearchListenerImpl extends RequestListenerImpl 
                implements EventSearchListener
{
    public TheaterSearchListenerImpl(TheaterSearchRequest nbiHandler, 
                                     TheaterSearchListener nbiListener)
    {
        super(nbiHandler, nbiListener);
    }

    /**
     * The jccHandler argument is not used; the request passed on is the TheaterSearchRequest given
     * to the constructor.
     */
    public void onEventSearch(EventSearchInformation jccInfo,
            EventSearchHandler jccHandler)
    {
        NbiQALogger.logNbiApiCall((byte) 2, "TheaterSearchListenerImpl.onEventSearch()", "");
        ((TheaterSearchListener)mListener).onTheaterSearch(
                new TheaterSearchInformationImpl(jccInfo), 
                (TheaterSearchRequest)mRequest);
        NbiQALogger.logNbiApiCall((byte) 3, "TheaterSearchListenerImpl.onEventSearch()", "");
    } 
}
