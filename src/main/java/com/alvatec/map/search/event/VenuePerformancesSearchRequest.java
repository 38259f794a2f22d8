package com.alvatec.map.search.event;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBVenuePerformanceSearchListener;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.VenueSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.EventPOI;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

/**
 * Class for request who search event performances for venue.
 * 
 */
public class VenuePerformancesSearchRequest extends SearchRequest implements NBIObject {    
    private SearchParameters mParams;

    /**
     * Constructor for request who search event performances for venue.<br>
     * After constructor call, you can call this {@code VenuePerformancesSearchRequest} object's {@link #startRequest()} to start search.<br>
     * You can call {@link com.alvatec.map.search.SearchRequest#isRequestInProgress() isRequestInProgress()} to check search's state.<br>
     * And you can call {@link com.alvatec.map.search.SearchRequest#cancelRequest() cancalRequest()} to cancel ongoing search request.
     * @param context NBIContext object. Cannot be NULL
     * @param information Specifies the {@code VenueSearchInformation} representing the request who search performances of venue.
     * Information object must contain the result by the {@link VenueSearchRequest}.
     * @param request Specifies the {@code VenueSearchRequest} representing the request who search venue of performance. Cannot be NULL.
     * @param venueIndex Specifies the performance search of index information[venueIndex] will he used to search. must be a valid index 
     * @param sliceSize Specifies the maximum number of performances to return from server. -1 is default value. The valid range is (1..20).
     * @param listener Specifies the listener for search results. Cannot be NULL.
     * @throws IllegalArgumentException if the context is null, or the information is null, or the sliceSize is not between -1 and 20, or the listener is null, or the request is null.
     * @throws IndexOutOfBoundsException if the venueIndex is invalid.
     * @see VenueSearchRequest#VenueSearchRequest(NBIContext, SearchRegion, String, Date, Date, int, int, VenueSearchListener)
     */
    public VenuePerformancesSearchRequest(NBIContext context, VenueSearchInformation information, VenueSearchRequest request, int venueIndex,
            int sliceSize, VenuePerformancesSearchListener listener) {
        super();
                        
        // The combined test keeps the valid path to one branch. When it fails, one of the checks
        // below always throws, in this order: context, information, sliceSize, listener, request,
        // then venueIndex.
        if(context == null || information == null || !(sliceSize >= -1 && sliceSize <= 20 && sliceSize != 0) || listener == null || request == null || !SearchRequestHelper.checkIndex(information.getResultCount(), venueIndex)) {
            if(context == null) {
                throw new IllegalArgumentException("context is null");
            }
            
            if(information == null) {
                throw new IllegalArgumentException("information is null");
            }
            
            // Accepted sliceSize values are -1 and 1 through 20. Zero and anything outside -1..20
            // are rejected.
            if(!(sliceSize >= -1 && sliceSize <= 20) || sliceSize == 0) {
                throw new IllegalArgumentException("sliceSize is incorrect");
            }

            
            if(listener == null) {
                throw new IllegalArgumentException("listener is null");
            }
            
            if(request == null) {
                throw new IllegalArgumentException("request is null");
            }
            // The index is checked against information's result count before getPOI is called
            // below, so an out-of-range venueIndex fails here with IndexOutOfBoundsException.
            if(!SearchRequestHelper.checkIndex(information.getResultCount(), venueIndex)) {
                throw new IndexOutOfBoundsException("venueIndex is invalid");
            }
        }


        // The venue request's parameters serve as the template. The search ID and result count
        // below are set on the new VenueSearchParameters object, not on the venue request's
        // parameters.
        SearchParameters params = (SearchParameters)request.getInternalObject();
        EventPOI poi = information.getPOI(venueIndex);
        VenueSearchParameters jccParameters = new VenueSearchParameters((VenueSearchParameters)params.getInternalParams());
        // The chosen venue POI's search filter becomes the search ID, which ties this performance
        // search to that venue.
        jccParameters.setSearchID(((com.navbuilder.nb.data.EventPOI)poi.getInternalObject()).getSearchFilter());

        // The -1 default is turned into a concrete count of 10. For example, -1 asks the server
        // for 10 performances, while 5 asks for 5.
        if(sliceSize == -1) {
            sliceSize = 10;
        }
        
        jccParameters.setDesiredResultCount(sliceSize);
        
        // The wrapper is given this request and the client listener.
        VenuePerformancesSearchListenerImpl implListener = new VenuePerformancesSearchListenerImpl(this, listener);
        NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
        // One handler is created per request, bound to the context's NB context. Nothing is sent
        // until startRequest.
        EventSearchHandler jccHandler = NBHandlerFactory.createEventSearchHandler(new NBVenuePerformanceSearchListener(implListener), contextImpl.getNBContext());
        
        // mParams pairs the handler with the parameters. cancelRequest, isRequestInProgress and
        // startRequest all go through it, and getInternalObject exposes it.
        mParams = new SearchParameters(jccHandler, jccParameters);
    }
    
    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#cancelRequest()
     */
    public void cancelRequest() {
        // Each public call is logged before and after the delegated call. The exit log carries the
        // returned value as text where there is one.
        NbiQALogger.logNbiApiCall((byte) 0, "VenuePerformancesSearchRequest.cancelRequest()", "");
        
        mParams.cancelRequest();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenuePerformancesSearchRequest.cancelRequest()", "");
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#isRequestInProgress()
     */
    public boolean isRequestInProgress() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenuePerformancesSearchRequest.isRequestInProgress()", "");
        
        boolean ret = mParams.isRequestInProgress();
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenuePerformancesSearchRequest.isRequestInProgress()", ret + "");
        
        return ret;
    }

    /* (non-Javadoc)
     * @see com.alvatec.map.search.SearchRequest#startRequest()
     */
    public void startRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "VenuePerformancesSearchRequest.startRequest()", "");
        
        // These casts rely on the constructor having stored an EventSearchHandler and
        // VenueSearchParameters in mParams.
        EventSearchHandler handler = (EventSearchHandler)mParams.getInternalHandler();
        VenueSearchParameters params = (VenueSearchParameters)mParams.getInternalParams();
        handler.startRequest(params);
        
        NbiQALogger.logNbiApiCall((byte) 1, "VenuePerformancesSearchRequest.startRequest()", "");
    }

    /* (non-Javadoc)
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return mParams;
    }
}
