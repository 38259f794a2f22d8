package com.alvatec.map.search.movie;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBTheaterSearchListener;
import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.SearchInformation;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.TheaterSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

/**
 * <code>TheaterSearchRequest</code> is a search request
 * used to get theater POIs by name around the center
 * of a search region.
 * <code>TheaterSearchInformation</code>
 * is the theater results returned by a <code>TheaterSearchRequest</code>.
 *
 * @see TheaterSearchInformation
 * @see TheaterSearchListener
 */
public class TheaterSearchRequest extends SearchRequest implements NBIObject {
    ///////////////////////////////////////////////////////////////////////////
    //data members
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Wrapped search handler and parameters.
     */
    private SearchParameters mParams;
    ///////////////////////////////////////////////////////////////////////////
    //methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Constructor for subclass use.
     */
    protected TheaterSearchRequest() {}
    
    /**
     * Create a theater search request to get
     * theater POIs matching {@code name} around the
     * center of the given {@code region}.
     * @param context Object on which the search operation is to be performed.
     * @param region The <code>SearchRegion</code> containing results of interest.
     * @param name The name of the POIs to be searched.
     * @param sliceSize The number of theater POIs serviced in one request.
     *                  It must be between 1 and 20, or -1 for the default of 10.
     * @param extendedConfiguration The flag used to indicate the POI extended
     *                               information that needs to be included in
     *                              the request.
     * @param listener The listener which will handle notifications from this request.
     * @throws IllegalArgumentException Upon any null parameter or invalid
     *                                  parameter.
     * @see SearchRegion
     */
    public TheaterSearchRequest(NBIContext context, SearchRegion region,
                                                 String name, int sliceSize, int extendedConfiguration, 
                                                 TheaterSearchListener listener) {
        // Each condition here has a matching check in the else branch, which therefore always
        // throws. The center is checked for null because its latitude and longitude are read to
        // build the search point.
        if (context != null && region != null && region.getCenter() != null && 
            sliceSize >= -1 && sliceSize <= 20 && 
            sliceSize != 0 && listener != null && SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
            //set search parameters
            TheaterSearchParameters jccParameters = new TheaterSearchParameters(new GPSPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude()));
            //set slice size; -1 means the default
            if(sliceSize == -1)
                sliceSize = 10;
            jccParameters.setSearchName(name);
            // The locale comes from the context's NBIContextImpl. A context with any other
            // internal object makes this cast throw ClassCastException.
            jccParameters.setLanguage(((NBIContextImpl)context.getInternalObject()).getLocale());
            // A sliceSize of -1 has already become 10, so the desired count is always between 1
            // and 20.
            jccParameters.setDesiredResultCount(sliceSize);
            // The first flag of enableExtendedPOI is never set here. POI_NONE clears all three,
            // POI_ENHANCED sets only the second, and POI_CONTENT sets only the third. Any other
            // value accepted by checkExtConfiguration reaches default and leaves the parameters'
            // own settings unchanged.
            switch(extendedConfiguration) {
                case POI_NONE:
                    jccParameters.enableExtendedPOI(false, false, false);
                    break;
                case POI_ENHANCED:
                    jccParameters.enableExtendedPOI(false, true, false);
                    break;
                case POI_CONTENT:
                    jccParameters.enableExtendedPOI(false, false, true);
                    break;
                default:
                    break;
            }
            init(context, listener, jccParameters);
        } else {
            // The checks run in the fast path's order, so when several arguments are bad, the
            // first one listed here is the one reported.
            if(context == null)
                throw new IllegalArgumentException("context is null");
            if(region == null)
                throw new IllegalArgumentException("region is null");
            if(region.getCenter() == null)
                throw new IllegalArgumentException("center of region is null");
            // The accepted values are -1 and 1 through 20, so 0, -2 and 21 all fail.
            if(sliceSize < -1 || 
               sliceSize > 20 || sliceSize == 0)
                throw new IllegalArgumentException("sliceSize is incorrect");
            if(listener == null)
                throw new IllegalArgumentException("listener is null");
            if(!SearchRequestHelper.checkExtConfiguration(extendedConfiguration))
                throw new IllegalArgumentException("extendedConfiguration is incorrect.");
        }
        
    }  
    
    /**
     * Create a theater search request using an existing
     * <tt>TheaterSearchRequest</tt> and iterator command.
     * A copy of the search parameters of {@code request} is used with the
     * iterator command and the prior information.
     * @param context Object on which the search operation is to be performed.
     * @param request The original request.
     * @param information The prior information object.
     * @param iteratorCommand Direction of the iterator, either 2 or 3.
     * @param listener The listener which will handle notifications from
     *                 this request.
     *
     * @throws IllegalArgumentException Upon any null parameter or invalid
     *                                  parameter.
     */
    public TheaterSearchRequest (NBIContext context, TheaterSearchRequest request,
                              TheaterSearchInformation information, byte iteratorCommand,
                              TheaterSearchListener listener) {
        // Unlike the first constructor, this one validates each argument up front in a fixed order
        // and throws on the first failure.
        if(context == null) 
            throw new IllegalArgumentException("context is null");
        if(request == null) 
            throw new IllegalArgumentException("request is null");
        if(information == null) 
            throw new IllegalArgumentException("information is null");
        if(listener == null) 
            throw new IllegalArgumentException("listener is null");
        if(iteratorCommand != 2 &&
           iteratorCommand != 3)
            throw new IllegalArgumentException("invalid iteratorCommand");

        // Set up parameters
        Object requestInternalObject = request.getInternalObject();
        // A null internal object also fails instanceof. A request built through the protected
        // constructor, which leaves mParams unset, is therefore rejected here with
        // IllegalArgumentException.
        if(!(requestInternalObject instanceof SearchParameters))
            throw new IllegalArgumentException("request parameter is invalid.");
        SearchParameters params = (SearchParameters)requestInternalObject;
        // Both public constructors store TheaterSearchParameters, and this cast relies on that.
        // The iteration command is set on the new object, not on the one held by request.
        TheaterSearchParameters jccParameters = new TheaterSearchParameters((TheaterSearchParameters)params.getInternalParams());
        jccParameters.setIterationCommand(iteratorCommand, (SearchInformation)information.getInternalObject());

        // Create search request parameter
        init(context, listener, jccParameters);
    }
    
    /**
     * initialize the request and its handler
     * @param context
     * @param listener
     * @param jccParameters
     */
    private void init(NBIContext context, TheaterSearchListener listener,
                      TheaterSearchParameters jccParameters)
    {
        // The wrapper must exist before the handler, which is created around it. It receives this
        // while mParams is still unset.
        TheaterSearchListenerImpl jccListener = 
            new TheaterSearchListenerImpl(this, listener);
        NBContext jccContext = 
            ((NBIContextImpl)context.getInternalObject()).getNBContext();
        EventSearchHandler jccHandler = 
            NBHandlerFactory.createEventSearchHandler(
                    new NBTheaterSearchListener(jccListener), jccContext);
        // mParams is assigned only here, so every method that reads it needs a request built
        // through one of the public constructors.
        mParams = new SearchParameters(jccHandler, jccParameters);
    } 

    ///////////////////////////////////////////////////////////////////////////
    //START method
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Starts the asynchronous search request. Once the asynchronous
     * response is complete, the listener for this request will be called back.
     */
    public void startRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchRequest.startRequest()", "");
        EventSearchHandler handler = (EventSearchHandler)mParams.getInternalHandler();
        TheaterSearchParameters params = 
            (TheaterSearchParameters)mParams.getInternalParams();
        // Every start passes the same parameters object that init stored.
        handler.startRequest(params);
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchRequest.startRequest()", "");
    }

    //////////////////////////////////////////////////////////////////////////
    // cancelRequest implementation
    //////////////////////////////////////////////////////////////////////////
    /**
     * Cancel an asynchronous search request.
     */
    public void cancelRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchRequest.cancelRequest()", "");
        mParams.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchRequest.cancelRequest()", "");
    }

    //////////////////////////////////////////////////////////////////////////
    // isRequestInProgress implementation
    //////////////////////////////////////////////////////////////////////////
    /**
     * Check if the theater search request is in progress.
     * @return true if in progress, else return false
     */
    public boolean isRequestInProgress() {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterSearchRequest.isRequestInProgress()", "");
        boolean ret = mParams.isRequestInProgress();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterSearchRequest.isRequestInProgress()", ret + "");
        return ret;
    }
    
    /**
     * @see NBIObject#getInternalObject()
     * @return search parameter
     */
    public Object getInternalObject()
    {
        return mParams;
    } 
}
