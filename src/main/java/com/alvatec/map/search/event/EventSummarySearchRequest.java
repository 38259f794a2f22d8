package com.alvatec.map.search.event;

import com.navbuilder.connector.nbservices.NBEventSummarySearchListener;
import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.SearchInformation;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchParameters;
import com.navbuilder.util.DateTimeUtil;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

import java.util.Date;

/**
 * Event summary search request
 */
public class EventSummarySearchRequest extends SearchRequest implements NBIObject
{
    /**
     * This is assigned by init at the end of both constructors. The request methods dereference it
     * without a check.
     */
    private SearchParameters mParameters;

    /**
     * Event summary search request constructor
     * 
     * @param context
     *            Current MapEngine context
     * @param region
     *            Search region. Could not be null, must contain region center. If region's bounding box is set, it is used as the search boundary.
     * @param keyword
     *            Search keyword.
     * @param eventCodes
     *            Event category codes. If null, the event types are left unchanged.
     * @param startTime
     *            Start time for the event, can be null.
     * @param endTime
     *            Stop time for the event, can be null.
     * @param rating
     *            Event rating.
     * @param sliceSize
     *            How many results will be packed in each loop. -1 is default value. Which means the default value 10 will be used. This size can not be larger than 20, and can not equal to 0.
     * @param extConfig
     *            Extended configuration type.
     * @param listener
     *            Event summary search listener
     */
    public EventSummarySearchRequest(NBIContext context, SearchRegion region, String keyword, String[] eventCodes,
            Date startTime, Date endTime, String rating, int sliceSize, int extConfig,
            EventSummarySearchListener listener)
    {
        // region is null-tested before getCenter is called, here and in the ordered checks below.
        // When the combined test fails, the first failing check decides the exception. sliceSize
        // must be -1 or 1 to 20.
        if (context == null || region == null || region.getCenter() == null || sliceSize < -1 || sliceSize > 20
                || sliceSize == 0 || listener == null || !SearchRequestHelper.checkExtConfiguration(extConfig)
                || !SearchRequestHelper.checkRating(rating))
        {
            if (context == null)
            {
                throw new IllegalArgumentException("context is null");
            }
            if (region == null)
            {
                throw new IllegalArgumentException("region is null");
            }
            if (region.getCenter() == null)
            {
                throw new IllegalArgumentException("center of region is null");
            }
            if (sliceSize < -1 || sliceSize > 20 || sliceSize == 0)
            {
                throw new IllegalArgumentException("sliceSize is incorrect");
            }
            if (listener == null)
            {
                throw new IllegalArgumentException("listener is null");
            }
            if (!SearchRequestHelper.checkExtConfiguration(extConfig))
            {
                throw new IllegalArgumentException("extendedConfiguration is incorrect.");
            }
            if (!SearchRequestHelper.checkRating(rating))
            {
                throw new IllegalArgumentException("rating is incorrect.");
            }
        }

        // The search centre is always required. The bounding box below is optional.
        EventSearchParameters params = new EventSearchParameters(
                new GPSPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude()));
        params.setSearchName(keyword);
        GPSPoint point1 = null;
        GPSPoint point2 = null;
        // A boundary is set only when the box and both of its corner points exist. Otherwise only
        // the centre applies.
        if (region.getBoundingBox() != null && region.getBoundingBox().getPoint1() != null
                && region.getBoundingBox().getPoint2() != null)
        {
            point1 = new GPSPoint(region.getBoundingBox().getPoint1().getLatitude(), region.getBoundingBox()
                    .getPoint1().getLongitude());
            point2 = new GPSPoint(region.getBoundingBox().getPoint2().getLatitude(), region.getBoundingBox()
                    .getPoint2().getLongitude());
            params.setBoundary(point1, point2);
        }
        // A null time leaves the parameter default. A given time is converted from Java
        // milliseconds to GPS server time.
        if (startTime != null)
        {
            params.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(startTime.getTime()));
        }
        if (endTime != null)
        {
            params.setEndTime(DateTimeUtil.getGpsServerTimeFromJavaTime(endTime.getTime()));
        }
        // rating is passed on exactly as given once checkRating has accepted it.
        params.setEventRating(rating);
        // Null keeps the default event types. An empty array clears them and adds none.
        if (eventCodes != null)
        {
            params.clearAllEventTypes();
            for (int i = 0; i < eventCodes.length; i++)
            {
                params.addEventType(eventCodes[i]);
            }
        }
        // -1 maps to the default slice of 10. Validation has already excluded 0 and values outside
        // -1 to 20.
        if (sliceSize == -1)
        {
            sliceSize = 10;
        }
        params.setDesiredResultCount(sliceSize);

        // Each named constant enables at most one extended POI flag. Any other value accepted by
        // checkExtConfiguration leaves the defaults untouched.
        switch (extConfig)
        {
            case POI_NONE:
                params.enableExtendedPOI(false, false, false);
                break;
            case POI_ENHANCED:
                params.enableExtendedPOI(false, true, false);
                break;
            case POI_CONTENT:
                params.enableExtendedPOI(false, false, true);
                break;
            default:
                break;
        }
        NBIContextImpl it = (NBIContextImpl) context.getInternalObject();
        // The result language follows the locale of the context.
        params.setLanguage(it.getLocale());
        init(context, listener, params);
    }

    /**
     * Event summary search request constructor, with iteration command
     * 
     * @param context
     *            Current MapEngine context
     * @param request
     *            Query request instance
     * @param info
     *            Search result information
     * @param iterateCmd
     *            Iteration command need to execute on this request. Only next / previous are allowed.
     * @param listener
     *            Event summary search results callback listener.
     */
    public EventSummarySearchRequest(NBIContext context, EventSummarySearchRequest request,
            EventSummarySearchInformation info, byte iterateCmd, EventSummarySearchListener listener)
    {
        // Because && binds tighter than ||, the test is true when any argument is null or the
        // command is neither 2 nor 3.
        if (context == null || request == null || info == null || listener == null
                || iterateCmd != 2
                && iterateCmd != 3)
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
            if (iterateCmd != 2 && iterateCmd != 3)
            {
                throw new IllegalArgumentException("invalid iteratorCommand");
            }
        }
        SearchParameters requestParams = (SearchParameters) request.getInternalObject();
        // The earlier request's parameters are the base. Only the iteration command and the
        // previous native result are added.
        EventSearchParameters params = new EventSearchParameters((EventSearchParameters) requestParams.getInternalParams());
        params.setIterationCommand(iterateCmd, (SearchInformation) info
                .getInternalObject());
        init(context, listener, params);
    }

    private void init(NBIContext context, EventSummarySearchListener listener,
            EventSearchParameters params)
    {
        // Callbacks come back through the summary listener wrapper, which passes this request to
        // the caller's listener.
        EventSummarySearchListenerImpl listenerImpl = new EventSummarySearchListenerImpl(this, listener);
        NBIContextImpl it = (NBIContextImpl) context.getInternalObject();
        EventSearchHandler handler = NBHandlerFactory.createEventSearchHandler(
                new NBEventSummarySearchListener(listenerImpl), it.getNBContext());
        mParameters = new SearchParameters(handler, params);
    }

    /**
     * Set the flag which indicating current request to be cancelled. This does not necessarily mean the request will be canceled. But if the request was not yet start, it won't be. Within all the listeners, only ended will be notified.
     */
    public void cancelRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSummarySearchRequest.cancelRequest()", "");
        mParameters.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSummarySearchRequest.cancelRequest()", "");
    }

    /**
     * Get if this request is on going.
     * 
     * @return true if this request is in progress. Otherwise will return false.
     */
    public boolean isRequestInProgress()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSummarySearchRequest.isRequestInProgress()", "");
        boolean ret = mParameters.isRequestInProgress();
        NbiQALogger.logNbiApiCall((byte) 1, "EventSummarySearchRequest.isRequestInProgress()", ret
                + "");
        return ret;
    }

    /**
     * Asynchronously start request. Correspond listener will be notified after request finished.
     */
    public void startRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "EventSummarySearchRequest.startRequest()", "");
        EventSearchHandler handler = (EventSearchHandler) mParameters
                .getInternalHandler();
        EventSearchParameters params = (EventSearchParameters) mParameters
                .getInternalParams();
        handler.startRequest(params);
        NbiQALogger.logNbiApiCall((byte) 1, "EventSummarySearchRequest.startRequest()", "");
    }

    /**
     * Get the internal object of this request.
     * 
     * @return SearchParameters instance.
     */
    public Object getInternalObject()
    {
        return mParameters;
    }
}
