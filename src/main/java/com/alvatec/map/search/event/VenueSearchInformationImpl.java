/*
 * Wraps an engine-side event search result so venue search clients can read it through
 * VenueSearchInformation. The constructor casts the given object once and keeps it; every method
 * after that delegates to it. Each reader method logs a call marker (0) before delegating and a
 * return marker (1) after, with the result where there is one. VenuePerformancesSearchRequest uses
 * getResultCount and getPOI to check and fetch a chosen venue, and VenueSearchRequest's
 * further-request constructor reads the wrapped object back through getInternalObject.
 */
package com.alvatec.map.search.event;

import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

class VenueSearchInformationImpl implements VenueSearchInformation {
    /**
     * Set only in the constructor and never reassigned, so every call reads the same result set.
     */
    private com.navbuilder.nb.search.event.EventSearchInformation mJccInformation;
    public VenueSearchInformationImpl(Object impl) {
        // Throws ClassCastException if the argument is not an engine EventSearchInformation.
        mJccInformation = (com.navbuilder.nb.search.event.EventSearchInformation)impl;
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.event.VenueSearchInformation#getPOI(int)
     */
    public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchInformationImpl.getPOI()", index + "");
        
        // Builds a new EventPOI on every call, so two calls with the same index return two
        // distinct wrappers.
        EventPOI eventPoi = new EventPOI(mJccInformation.getPOI(index));
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchInformationImpl.getPOI()", "");
        
        return eventPoi;
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.event.VenueSearchInformation#getResultCount()
     */
    public int getResultCount() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchInformationImpl.getResultCount()", "");
        
        int count = mJccInformation.getPOICount();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchInformationImpl.getResultCount()", count + "");
        
        return count;
    }

    /* (non-Javadoc)
     * @see com.alvatec.common.NBIInformation#hasMoreResults()
     */
    public boolean hasMoreResults() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchInformationImpl.hasMoreResults()", "");
        
        boolean ret = mJccInformation.hasMoreResults();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchInformationImpl.hasMoreResults()", ret + "");
        
        return ret;
    }

    /* (non-Javadoc)
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        // VenueSearchRequest casts this to SearchInformation to build a next or previous page
        // request.
        return mJccInformation;
    }
}
