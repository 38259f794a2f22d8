package com.alvatec.map.search.movie;

import com.navbuilder.nb.search.event.EventSearchInformation;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

/**
 * This class wraps an EventSearchInformation so theater results can be read through
 * TheaterSearchInformation. Every accessor delegates to the wrapped object.
 */
class TheaterSearchInformationImpl implements TheaterSearchInformation {
    /**
     * The wrapped event search information.
     */
    private EventSearchInformation mJccInfo;

    ///////////////////////////////////////////////////////////////////////////
    //Constructor
    ///////////////////////////////////////////////////////////////////////////
    public TheaterSearchInformationImpl(Object impl) {
        // An object of any other type fails this cast with ClassCastException at construction
        // rather than on first use.
        mJccInfo = (EventSearchInformation)impl;
    }

    ///////////////////////////////////////////////////////////////////////////
    //Property accessors
    ///////////////////////////////////////////////////////////////////////////
    /**
     * @see TheaterSearchInformation#getPOI(int)
     * @return the eventPOI at the given index
     */
    public EventPOI getPOI(int index) {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchInformationImpl.getPOI()", index + "");
        // Every call builds a new EventPOI wrapper, so two calls with the same index return
        // distinct objects. Range handling is left to the wrapped getPOI.
        EventPOI eventPoi = new EventPOI(mJccInfo.getPOI(index));
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchInformationImpl.getPOI()", "");
        return eventPoi;
    }

    /**
     * @see TheaterSearchInformation#getResultCount()
     * @return count of theater POIs in result set
     */
    public int getResultCount() {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchInformationImpl.getResultCount()", "");
        // TheaterShowtimeSearchRequest checks theaterIndex against this count.
        int count = mJccInfo.getPOICount();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchInformationImpl.getResultCount()", count + "");
        return count;
    }

    /**
     * @see NBIInformation#getInternalObject()
     * @return internal object
     */
    public Object getInternalObject() {
        return mJccInfo;
    }

    /**
     * @see NBIInformation#hasMoreResults()
     * @return true when there are more results
     * can be got by iteration, otherwise false.
     */
    public boolean hasMoreResults() {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchInformationImpl.hasMoreResults()", "");
        boolean ret = mJccInfo.hasMoreResults();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchInformationImpl.hasMoreResults()", ret + "");
        return ret;
    }
}
