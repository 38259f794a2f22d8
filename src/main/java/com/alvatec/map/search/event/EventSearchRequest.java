package com.alvatec.map.search.event;

import com.navbuilder.connector.nbservices.NBEventSearchListener;
import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

/**
 * Event search request
 */
public class EventSearchRequest extends SearchRequest implements NBIObject
{
    /**
     * This is set by init at the end of each constructor. The start, cancel and progress methods
     * dereference it without a check.
     */
    private SearchParameters mParams;

    /**
     * Event search request constructor
     * 
     * @param context
     *            Current MapEngine context
     * @param summaryInfo
     *            from Event summary search
     * @param summaryRequest
     *            the request from Event summary search
     * @param eventIndex
     *            Event index of the callback result.
     * @param sliceSize
     *            How many results will be packed in each loop. -1 is default value. Which means the default value 10 will be used. This size can not be larger than 20, and can not equal to 0.
     * @param listener
     *            Event search listener
     */
    public EventSearchRequest(NBIContext context, EventSummarySearchInformation summaryInfo,
            EventSummarySearchRequest summaryRequest, int eventIndex, int sliceSize, EventSearchListener listener)
    {
        // When the combined test fails, the checks below run in order, so the first failing one
        // decides the exception. summaryInfo is null-tested before getResultCount is called on it,
        // in both places. sliceSize must be -1 or 1 to 20.
        if (context == null || summaryInfo == null || sliceSize < -1 || sliceSize > 20 || sliceSize == 0
                || listener == null || summaryRequest == null
                || !SearchRequestHelper.checkIndex(summaryInfo.getResultCount(), eventIndex))
        {
            if (context == null)
            {
                throw new IllegalArgumentException("context is null");
            }
            if (summaryRequest == null)
            {
                throw new IllegalArgumentException("request is null");
            }
            if (summaryInfo == null)
            {
                throw new IllegalArgumentException("information is null");
            }
            if (sliceSize < -1 || sliceSize > 20 || sliceSize == 0)
            {
                throw new IllegalArgumentException("sliceSize is incorrect");
            }
            if (listener == null)
            {
                throw new IllegalArgumentException("listener is null");
            }
            // eventIndex is checked against the summary count returned by getResultCount, not
            // against events or POIs.
            if (!SearchRequestHelper.checkIndex(summaryInfo.getResultCount(), eventIndex))
            {
                throw new IndexOutOfBoundsException("eventIndex is invalid");
            }
        }
        SearchParameters summaryParams = (SearchParameters) summaryRequest.getInternalObject();
        // This works on a new parameter object built from the summary request's parameters, then
        // narrows it to one summary entry.
        EventSearchParameters params = new EventSearchParameters((EventSearchParameters) summaryParams.getInternalParams());
        // Only the selected summary's category remains. Other event types from the summary search
        // are dropped.
        params.clearAllEventTypes();
        params.addEventType(summaryInfo.getEventSummary(eventIndex).getCategory().getCode());
        // Start and end are both set to the summary's time, which restricts the search to that
        // single time value.
        long time = summaryInfo.getEventSummary(eventIndex).getTime();
        params.setStartTime(time);
        params.setEndTime(time);
        // Both pairs go through updateSearchPair. The count pair carries the selected summary's
        // count as a decimal string.
        params.getSearchFilter().updateSearchPair(new Pair("proxmatch", "1"));
        params.getSearchFilter().updateSearchPair(
                new Pair("count", String.valueOf(summaryInfo.getEventSummary(eventIndex).getCount())));
        // -1 maps to the default slice of 10 results. Validation has already excluded 0 and values
        // outside -1 to 20.
        if (sliceSize == -1)
        {
            sliceSize = 10;
        }
        params.setDesiredResultCount(sliceSize);
        init(context, listener, params);
    }

    /**
     * Event search request constructor with iteration command
     * 
     * @param context
     *            Current MapEngine context
     * @param request
     *            Query request instance
     * @param info
     *            Search result information
     * @param iteratorCommand
     *            Iteration command need to execute on this request. Only next / previous are allowed.
     * @param listener
     *            Event search results callback listener.
     */
    public EventSearchRequest(NBIContext context, EventSearchRequest request, EventSearchInformation info,
            byte iteratorCommand, EventSearchListener listener)
    {
        // Because && binds tighter than ||, this is true when any argument is null or the command
        // is neither 2 nor 3.
        if (context == null || request == null || info == null || listener == null
                || iteratorCommand != 2
                && iteratorCommand != 3)
        {
            if (context == null)
            {
                throw new IllegalArgumentException("context is null");
            }
            if (request == null)
            {
                throw new IllegalArgumentException("request is null");
            }
            if (info == null)
            {
                throw new IllegalArgumentException("information is null");
            }
            if (listener == null)
            {
                throw new IllegalArgumentException("listener is null");
            }
            if (iteratorCommand != 2
                    && iteratorCommand != 3)
            {
                throw new IllegalArgumentException("invalid iteratorCommand");
            }
        }
        SearchParameters requestParams = (SearchParameters) request.getInternalObject();
        EventSearchParameters params = new EventSearchParameters((EventSearchParameters) requestParams.getInternalParams());
        // The command is paired with the native result object of info, which the iteration works
        // from.
        params.setIterationCommand(iteratorCommand, (com.navbuilder.nb.search.event.EventSearchInformation) info
                .getInternalObject());
        init(context, listener, params);
    }

    private void init(NBIContext context, EventSearchListener listener,
            EventSearchParameters params)
    {
        // The native listener is tied to this request before mParams is assigned. Callbacks reach
        // the caller's listener together with this request.
        EventSearchListenerImpl listenerImpl = new EventSearchListenerImpl(this, listener);
        NBIContextImpl it = (NBIContextImpl) context.getInternalObject();
        EventSearchHandler handler = NBHandlerFactory.createEventSearchHandler(
                new NBEventSearchListener(listenerImpl), it.getNBContext());
        mParams = new SearchParameters(handler, params);
    }

    /**
     * Set the flag which indicating current request to be cancelled. This does not necessarily mean the request will be canceled. But if the request was not yet start, it won't be. Within all the listeners, only ended will be notified.
     */
    public void cancelRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchRequest.cancelRequest()", "");
        mParams.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchRequest.cancelRequest()", "");
    }

    /**
     * Get if this request is on going.
     * 
     * @return true if this request is in progress. Otherwise will return false.
     */
    public boolean isRequestInProgress()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchRequest.isRequestInProgress()", "");
        boolean ret = mParams.isRequestInProgress();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchRequest.isRequestInProgress()", ret + "");
        return ret;
    }

    /**
     * Asynchronously start request. Correspond listener will be notified after request finished.
     */
    public void startRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSearchRequest.startRequest()", "");
        EventSearchHandler handler = (EventSearchHandler) mParams
                .getInternalHandler();
        EventSearchParameters params = (EventSearchParameters) mParams
                .getInternalParams();
        handler.startRequest(params);
        NbiQALogger.logNbiApiCall((byte) 1, "EventSearchRequest.startRequest()", "");
    }

    public Object getInternalObject()
    {
        return mParams;
    }
}
