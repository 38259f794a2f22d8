/*
 * Wraps a raw event-search result for a venue-performances search, exposing only its first POI and
 * its more-results flag.
 */
package com.alvatec.map.search.event;

import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

/**
 * Information - Search Event
 */
class VenuePerformancesSearchInformationImpl implements VenuePerformancesSearchInformation
{
    /**
     * Assigned only in the constructor and read on every later call.
     */
    private com.navbuilder.nb.search.event.EventSearchInformation mJccInformation;

    public VenuePerformancesSearchInformationImpl(Object nsdkInformation)
    {
        // The cast throws ClassCastException for any other object type.
        mJccInformation = (com.navbuilder.nb.search.event.EventSearchInformation) nsdkInformation;
    }

    /**
     * Get POI object of the event poi
     * 
     * @return EventPOI
     */
    public EventPOI getPOI()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        EventPOI ret = null;
        // Only POI 0 is used and any further POIs are ignored; an empty result or a null raw POI
        // yields null.
        if (mJccInformation.getPOICount() > 0)
        {
            com.navbuilder.nb.data.EventPOI nsdkPOI = mJccInformation.getPOI(0);
            ret = nsdkPOI != null ? new EventPOI(nsdkPOI) : null;
        }
        NbiQALogger.logNbiApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.getPOI()", "");
        return ret;
    }

    /**
     * Has more results.
     * 
     * @return true has more results, otherwise false.
     */
    public boolean hasMoreResults()
    {
        NbiQALogger.logNbiApiCall((byte) 0,
                "VenuePerformancesSearchInformationImpl.hasMoreResults()", "");
        // Passes the raw result's flag through without change.
        boolean ret = mJccInformation.hasMoreResults();
        NbiQALogger.logNbiApiCall((byte) 1, "VenuePerformancesSearchInformationImpl.hasMoreResults()",
                "" + ret);
        return ret;
    }

    public Object getInternalObject()
    {
        return mJccInformation;
    }

}
