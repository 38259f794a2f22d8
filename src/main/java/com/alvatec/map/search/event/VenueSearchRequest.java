package com.alvatec.map.search.event;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBVenueSearchListener;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.SearchInformation;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.VenueSearchParameters;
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
 * Class for request who search for getting venues.
 * 
 */
public class VenueSearchRequest extends SearchRequest implements NBIObject {
    private SearchParameters mParams;
    
    /**
     * Constructor for request who search for getting venues.<br>
     * After constructor call, you can call this {@code VenueSearchRequest} object's {@link #startRequest()} to start search.<br>
     * You can call {@link com.alvatec.map.search.SearchRequest#isRequestInProgress() isRequestInProgress()} to check search's state.<br>
     * And you can call {@link com.alvatec.map.search.SearchRequest#cancelRequest() cancalRequest()} to cancel ongoing search request.
     * @param context NBIContext object. Cannot be NULL.
     * @param region Specifies the region on locates the POI search; only POIs within this region will be returned by search. You should provide valid latitude and longitude for the region's center point.
     * @param name Indicates the search criteria based on POI's name. NULL is acceptable.
     * @param startTime Specifies the search start time. NULL is acceptable.
     * @param endTime Specifies the search end time. NULL is acceptable.
     * @param sliceSize Specifies the maximum number of POIs to return from server. -1 is default value. The valid range is (1..20).
     * @param extendedConfiguration Specifies the extended POI configuration.
     * @param listener Specifies the VenueSearchListener for search results. Cannot be NULL.
     * @throws IllegalArgumentException if the context is null, or the region is null, or the center of the region is null, or the sliceSize is not between -1 and 20, or the listener is null, or the extendedConfiguration is incorrect.
     * @see #VenueSearchRequest(NBIContext, VenueSearchRequest, VenueSearchInformation, byte, VenueSearchListener)
     */
    public VenueSearchRequest(NBIContext context, SearchRegion region, String name, Date startTime, Date endTime,
            int sliceSize, int extendedConfiguration, VenueSearchListener listener) {
        super();
                
        // The combined test keeps the valid path to one branch. When it fails, one of the checks
        // below always throws, in this order: context, region, region center, sliceSize, listener,
        // then extendedConfiguration.
        if(context == null || !(region != null && region.getCenter() != null) 
           || !(sliceSize >= -1 && sliceSize <= 20 && sliceSize != 0) || listener == null || !SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
            if(context == null) {
                throw new IllegalArgumentException("context is null");
            }
            
            if(region == null) {
                throw new IllegalArgumentException("region is null");
            }
            
            // This line is reached only with a non-null region, because the null case has already
            // thrown.
            if(region.getCenter() == null) {
                throw new IllegalArgumentException("center of region is null");
            }
            
            // Accepted sliceSize values are -1 and 1 through 20. Zero and anything outside -1..20
            // are rejected.
            if(!(sliceSize >= -1 && sliceSize <= 20) || sliceSize == 0) {
                throw new IllegalArgumentException("sliceSize is incorrect");
            }

            
            if(listener == null) {
                throw new IllegalArgumentException("listener is null");
            }
            
            if(!SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
                throw new IllegalArgumentException("extendedConfiguration is incorrect.");
            }
        }

        // The region center is required and becomes the search origin.
        VenueSearchParameters jccParameters = 
                new VenueSearchParameters(new GPSPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude()));
        
        jccParameters.setSearchName(name);
        // The search language is taken from the context's locale, not from the caller.
        jccParameters.setLanguage(((NBIContextImpl)context.getInternalObject()).getLocale());

        GPSPoint point1 = null;
        GPSPoint point2 = null;
        // A boundary is set only when the bounding box and both of its corners are present.
        // Otherwise no boundary is passed.
        if(region.getBoundingBox() != null && region.getBoundingBox().getPoint1() != null && region.getBoundingBox().getPoint2() != null) {
            point1 = new GPSPoint(region.getBoundingBox().getPoint1().getLatitude(), region.getBoundingBox().getPoint1().getLongitude());
            point2 = new GPSPoint(region.getBoundingBox().getPoint2().getLatitude(), region.getBoundingBox().getPoint2().getLongitude());
            jccParameters.setBoundary(point1, point2);
        }

        // Each time bound is optional on its own. A Date is converted from Java millisecond time
        // to GPS server time before it is set.
        if(startTime != null) {
            jccParameters.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(startTime.getTime()));
        }
        
        if(endTime != null) {
            jccParameters.setEndTime(DateTimeUtil.getGpsServerTimeFromJavaTime(endTime.getTime()));
        }
        
        // The -1 default is turned into a concrete count of 10. For example, -1 requests 10 POIs,
        // while 20 requests 20.
        if(sliceSize == -1) {
            sliceSize = 10;
        }
        
        jccParameters.setDesiredResultCount(sliceSize);
        
        switch (extendedConfiguration) {
        case POI_NONE:
            jccParameters.enableExtendedPOI(false, false, false);
            break;
            
        case POI_ENHANCED:
            jccParameters.enableExtendedPOI(false, true, false);
            break;
            
        case POI_CONTENT:
            jccParameters.enableExtendedPOI(false, false, true);
            break;

        // Any other configuration accepted by checkExtConfiguration leaves enableExtendedPOI
        // uncalled.
        default:
            break;
        }

        // init must run last, since it stores the finished parameters in mParams.
        init(context, listener, jccParameters);
    }

    /**
     * Constructor for the further request.<br>
     * After constructor call, you can call this {@code VenueSearchRequest} object's {@link #startRequest()} to start search.<br>
     * You can call {@link com.alvatec.map.search.SearchRequest#isRequestInProgress() isRequestInProgress()} to check search's state.<br>
     * And you can call {@link com.alvatec.map.search.SearchRequest#cancelRequest() cancalRequest()} to cancel ongoing search request.
     * @param context NBIContext object. Cannot be NULL.
     * @param request Specifies  which also used to get the SearchInformation parameter. Cannot be NULL.
     * @param information Specifies the {@code VenueSearchInformation} representing the results of a search request. Cannot be NULL.
     * @param iteratorCommand Specifies the iteration command: must be 2 or 3.
     * @param listener Specifies the VenueSearchListener for search results. Cannot be NULL.
     * @throws IllegalArgumentException if the context is null, or the request is null, or the information is null, or the listener is null, or the iteratorCommand is invalid.
     */
    public VenueSearchRequest(NBIContext context, VenueSearchRequest request, VenueSearchInformation information, byte iteratorCommand, VenueSearchListener listener) {
        super();

        // Only iteration commands 2 and 3 are accepted. Checks run in this order: context,
        // request, information, listener, then iteratorCommand.
        if((context == null) || (request == null) || (information == null) || (listener == null)
           || !((iteratorCommand == 2) || (iteratorCommand == 3))) {
            if(context == null) {
                throw new IllegalArgumentException("context is null");
            }

            if(request == null) {
                throw new IllegalArgumentException("request is null");
            }

            if(information == null) {
                throw new IllegalArgumentException("information is null");
            }

            if(listener == null) {
                throw new IllegalArgumentException("listener is null");
            }

            if(!((iteratorCommand == 2) || (iteratorCommand == 3))) {
                throw new IllegalArgumentException("invalid iteratorCommand");
            }
        }

        SearchParameters params = (SearchParameters)request.getInternalObject();
        // New parameters are built from the earlier request's parameters, so the earlier request's
        // search settings carry over.
        VenueSearchParameters jccParameters = new VenueSearchParameters((VenueSearchParameters)params.getInternalParams());
        // The iteration command is paired with the earlier results. The cast requires
        // information's internal object to be a SearchInformation.
        jccParameters.setIterationCommand(iteratorCommand, (SearchInformation)information.getInternalObject());
        
        // A new handler and listener wrapper are created. The earlier request's handler is not
        // used.
        init(context, listener, jccParameters);
    }

    /**
     * Shared by both constructors. The listener wrapper is bound to this request, so results are
     * reported against it.
     */
    private void init(NBIContext context, VenueSearchListener listener, VenueSearchParameters jccParameters) {
        VenueSearchListenerImpl implListener = new VenueSearchListenerImpl(this, listener);
        NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
        EventSearchHandler jccHandler = NBHandlerFactory.createEventSearchHandler(new NBVenueSearchListener(implListener), contextImpl.getNBContext());
        
        mParams = new SearchParameters(jccHandler, jccParameters);
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#cancelRequest()
     */
    public void cancelRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchRequest.cancelRequest()", "");
        
        mParams.cancelRequest();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchRequest.cancelRequest()", "");
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#isRequestInProgress()
     */
    public boolean isRequestInProgress() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchRequest.isRequestInProgress()", "");
        
        boolean ret = mParams.isRequestInProgress();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchRequest.isRequestInProgress()", ret + "");
        
        return ret;
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#startRequest()
     */
    public void startRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenueSearchRequest.startRequest()", "");

        EventSearchHandler handler = (EventSearchHandler)mParams.getInternalHandler();
        VenueSearchParameters params = (VenueSearchParameters)mParams.getInternalParams();
        handler.startRequest(params);
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenueSearchRequest.startRequest()", "");
    }

    /* (non-Javadoc)
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return mParams;
    }
}
