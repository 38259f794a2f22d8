package com.alvatec.map.search.event;

import com.alvatec.common.data.EventContent;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NbiQALogger;

/**
 * Event search information
 */
class EventSearchInformationImpl implements EventSearchInformation
{
    /**
     * This may be null. Every accessor then returns 0, false or null instead of calling through.
     * Subclasses read it directly.
     */
    protected com.navbuilder.nb.search.event.EventSearchInformation mJccInformation;

    public EventSearchInformationImpl(Object impl)
    {
        // The cast throws ClassCastException for any other native type. Null passes the cast and
        // gives the empty behaviour described on the field.
        mJccInformation = (com.navbuilder.nb.search.event.EventSearchInformation) impl;
    }

    /**
     * Get a POI of the result
     * 
     * @param index
     *            POI index
     * @return the POI, or null if there is no result
     */
    public EventPOI getPOI(int index) throws IndexOutOfBoundsException
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.getPOI()", "" + index);
        // The index goes to the native object unchecked, so out-of-range handling is whatever that
        // object does. Each call creates a new EventPOI wrapper.
        EventPOI ret = mJccInformation == null ? null : new EventPOI(mJccInformation.getPOI(index));
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.getPOI()", "");
        return ret;
    }

    /**
     * Get results count
     * 
     * @return Number of events over all POIs
     */
    public int getResultCount()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.getResultCount()", "");
        int ret = 0;
        if (mJccInformation != null)
        {
            // This sums the event count of every POI. For example, three POIs holding 2, 0 and 5
            // events give 7. The POI count is read again on every pass.
            for (int i = 0; i < mJccInformation.getPOICount(); i++)
            {
                ret += mJccInformation.getPOI(i).getEventPlace().getEventsCount();
            }
        }
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.getResultCount()", ret + "");
        return ret;
    }

    /**
     * Get event content count
     * 
     * @return Number of event content count
     */
    public int getEventContentCount()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.getEventContentCount()",
                "");
        // This counts event content elements, which is a different figure from getResultCount.
        int ret = mJccInformation == null ? 0 : mJccInformation.getEventCount();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.getEventContentCount()", ""
                + ret);
        return ret;
    }

    /**
     * Retrieve event content
     * 
     * @param index
     *            event content index
     * @return event content class
     * @throws IndexOutOfBoundsException
     */
    public EventContent getEventContent(int index) throws IndexOutOfBoundsException
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.getEventContent()", ""
                + index);
        EventContent ret = mJccInformation == null ? null : new EventContent(mJccInformation.getEventContent(index));
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.getEventContent()", "");

        return ret;

    }

    /**
     * Get POI count of the result
     * 
     * @return the number of POI
     */
    public int getPOICount()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.getPOICount()", "");
        int ret = mJccInformation == null ? 0 : mJccInformation.getPOICount();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.getPOICount()", "" + ret);
        return ret;
    }

    /**
     * Does result contain more
     * 
     * @return true, if has more
     */
    public boolean hasMoreResults()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchInformationImpl.hasMoreResults()", "");
        boolean ret = mJccInformation == null ? false : mJccInformation.hasMoreResults();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchInformationImpl.hasMoreResults()", "" + ret);
        return ret;
    }

    /**
     * This exposes the native object. The iteration constructors of the request classes hand it
     * back to the native parameters.
     */
    public Object getInternalObject()
    {
        return mJccInformation;
    }
}
