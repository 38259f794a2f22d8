/*
 * Presents the raw event search result of a theater show times search through
 * TheaterShowtimeSearchInformation. TheaterShowtimeSearchListenerImpl builds one per callback.
 * getEventPOI exposes only the first POI of the result, and hasMoreResults is fixed at false, so
 * callers do not iterate.
 */
package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchInformation;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

class TheaterShowtimeSearchInformationImpl
                    implements TheaterShowtimeSearchInformation
{
    /**
     * The wrapped event search information.
     */
    private EventSearchInformation mJccInfo; 
    
    ///////////////////////////////////////////////////////////////////////////
    //Constructor
    ///////////////////////////////////////////////////////////////////////////
    public TheaterShowtimeSearchInformationImpl(Object impl)
    {
        // An argument that is not an EventSearchInformation throws ClassCastException here rather
        // than in later calls.
        mJccInfo = (EventSearchInformation)impl;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * @see TheaterShowtimeSearchInformation#getEventPOI()
     * @return a EventPOI (can be null)
     * @see EventPOI
     */
    public EventPOI getEventPOI()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterShowtimeSearchInformationImpl.getEventPOI()", "");
        // Only index 0 is read, so any further POIs in the result are not exposed.
        com.navbuilder.nb.data.EventPOI poi = mJccInfo.getPOI(0);
        // A null POI yields null rather than a wrapper, so callers must check the return value.
        EventPOI eventPoi = poi != null ? new EventPOI(poi) : null;
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterShowtimeSearchInformationImpl.getEventPOI()", "");
        return eventPoi;
    }

    /**
     * @see NBIInformation#hasMoreResults()
     * @return always false; showtime results are not iterated.
     */
    public boolean hasMoreResults()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterShowtimeSearchInformationImpl.hasMoreResults()", "");
        // Fixed at false whatever the wrapped result's own hasMoreResults reports, so no iterator
        // request is offered for show times.
        boolean ret = false;
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterShowtimeSearchInformationImpl.hasMoreResults()", ret + "");
        return ret;
    }

    /**
     * @see NBIInformation#getInternalObject()
     * @return internal object.
     */
    public Object getInternalObject()
    {
        return mJccInfo;
    }
}
