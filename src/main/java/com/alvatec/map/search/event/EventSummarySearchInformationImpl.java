/*
 * Adds summary access to the event-search information wrapper, reusing the superclass field
 * mJccInformation and redefining the result count as the number of summaries.
 */
package com.alvatec.map.search.event;

import com.alvatec.common.data.EventSummary;
import com.alvatec.common.internal.NbiQALogger;

/**
 * Event summary search information
 */
class EventSummarySearchInformationImpl extends EventSearchInformationImpl implements EventSummarySearchInformation
{
    public EventSummarySearchInformationImpl(Object impl)
    {
        super(impl);
    }

    /**
     * Get event summary
     * 
     * @param index
     *            index of the summary
     * @return event summary class
     * @throws IndexOutOfBoundsException
     */
    public EventSummary getEventSummary(int index) throws IndexOutOfBoundsException
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSummarySearchInformationImpl.getEventSummary()",
                "" + index);
        // Returns null rather than throwing when no raw result was given; otherwise each call
        // wraps the summary at index in a new EventSummary.
        EventSummary ret = mJccInformation == null ? null : new EventSummary(mJccInformation.getSummary(index));
        NbiQALogger.logNbiApiCall((byte) 1, "EventSummarySearchInformationImpl.getEventSummary()",
                "");
        return ret;
    }

    /**
     * Get results count
     * 
     * @return Number of event summaries
     */
    @Override
    public int getResultCount()
    {
        // Replaces the superclass count, which sums events over all POIs, with the summary count;
        // EventSearchRequest checks its eventIndex against this value, so the index it validates
        // is a summary index.
        NbiQALogger.logNbiApiCall((byte) 0, "EventSummarySearchInformationImpl.getResultCount()",
                "");
        int ret = mJccInformation == null ? 0 : mJccInformation.getEventSummaryCount();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSummarySearchInformationImpl.getResultCount()", ""
                + ret);
        return ret;
    }

}
