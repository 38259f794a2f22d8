package com.alvatec.map.search.movie;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBMovieShowtimeSearchListener;
import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.data.EventContent;
import com.navbuilder.nb.search.SearchInformation;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.MovieSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

/**
 * <code>MovieShowtimeSearchRequest</code> is a search request
 * to get show times of a movie. It is created either from the result
 * of a <code>MovieSearchRequest</code> or from a prior show times
 * request and its information together with an iterator command.
 * 
 * @see SearchRequest
 * @see MovieSearchRequest
 * @see MovieSearchInformation
 * @see MovieShowtimeSearchInformation
 * @see MovieShowtimeSearchListener
 */
public class MovieShowtimeSearchRequest extends SearchRequest implements NBIObject
{
    
    ///////////////////////////////////////////////////////////////////////////
    //data members
    ///////////////////////////////////////////////////////////////////////////
    private SearchParameters mParameters; 

    ///////////////////////////////////////////////////////////////////////////
    //methods
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initiate a show times search for a movie.
     * The movie is specified by the {@code information}
     * returned by a <code>MovieSearchRequest</code>
     * and the {@code movieIndex} of a movie in it.
     * <p>
     * <b>Note:</b>
     * This request uses a copy of the search parameters of the
     * <code>MovieSearchRequest</code>, which keeps its own as they were.
     * @param context The NBIContext used to perform the operation. 
     * @param information The information object holding the movie
     *                    search result.
     * @param request The <code>MovieSearchRequest</code> that produced
     *                {@code information}.
     * @param movieIndex The index of the movie that will be searched
     *                   in the <code>information</code> object.
     * @param sliceSize The number of results serviced in one request.
     *                  It must be between 1 and 20, or -1 for the default of 10.
     * @param listener The <code>MovieShowtimeSearchListener</code> which will handle
     *                 notifications from this request.
     * @throws IllegalArgumentException When any input parameter is null or
     *                                  {@code sliceSize} is invalid.
     * @throws IndexOutOfBoundsException When {@code movieIndex} is not a valid
     *                                   index in {@code information}.
     */  
    
    public MovieShowtimeSearchRequest(NBIContext context, MovieSearchInformation information,
                                      MovieSearchRequest request, int movieIndex, int sliceSize, 
                                      MovieShowtimeSearchListener listener)
    {
        // Each condition here has a matching check in the else branch, so that branch always
        // throws. The index check comes last, so getResultCount is called only once information is
        // known to be non-null.
        if (context != null && information != null && 
            sliceSize >= -1 && sliceSize <= 20 && 
            sliceSize != 0 && listener != null && request != null && 
            SearchRequestHelper.checkIndex(information.getResultCount(), movieIndex))
        {
            // This cast and the one below throw ClassCastException if request holds other internal
            // objects. The setters that follow act on the new MovieSearchParameters, not on the
            // object held by request.
            SearchParameters params = (SearchParameters)request.getInternalObject();
            MovieSearchParameters jccParameters = 
                new MovieSearchParameters((MovieSearchParameters)params.getInternalParams());
            //set slice size on the copy of the MovieSearchRequest's parameters; -1 means the default
            if(sliceSize == -1)
                sliceSize = 10;
            // A sliceSize of -1 has already been replaced by 10, so the desired result count is
            // always between 1 and 20.
            jccParameters.setDesiredResultCount(sliceSize);
            //set searchID of the selected movie
            jccParameters.setSearchID(((EventContent)information.getEventContent(movieIndex).getInternalObject()).getSearchFilter());
            // init runs after all parameters are set, because it builds the handler and assigns
            // mParameters from them.
            init(context, listener, jccParameters);
        }
        else
        {
            if(context == null)
                throw new IllegalArgumentException("context is null");
            if(information == null)
                throw new IllegalArgumentException("information is null");
            // The accepted slice sizes are -1 and 1 through 20, so 0, -2 and 21 all fail here.
            if(sliceSize < -1 || 
               sliceSize > 20 || sliceSize == 0)
                throw new IllegalArgumentException("sliceSize is incorrect");
            if(listener == null)
                throw new IllegalArgumentException("listener is null");
            if(request == null)
                throw new IllegalArgumentException("request is null");
            // This is reached only after every earlier check passed, so information is non-null
            // and the index is the failing condition.
            if(!SearchRequestHelper.checkIndex(information.getResultCount(), movieIndex)) 
                throw new IndexOutOfBoundsException("movieIndex is invalid");
        }
        
    }  

    /**
     * Initiate an iterative show times search.
     * A copy of the search parameters of {@code request} is used with the
     * iterator command and the information of the prior search.
     * @param context The NBIContext used to perform the operation. 
     * @param request The prior show times request.
     * @param information The information returned from the prior show times
     *                    search.
     * @param iteratorCommand The iterator command used for this request,
     *                        either 2 or 3.
     * @param listener The listener which will handle notifications from
     *                 request.
     * @throws IllegalArgumentException When any input parameter is null or
     *                                  the <b>iteratorCommand</b> is invalid.
     */  
    public MovieShowtimeSearchRequest(NBIContext context, 
                                      MovieShowtimeSearchRequest request,
                                      MovieShowtimeSearchInformation information,
                                      byte iteratorCommand, 
                                      MovieShowtimeSearchListener listener)
    {
        // This follows the same pattern as the first constructor: the else branch rechecks each
        // condition and always throws. Only iterator commands 2 and 3 are accepted.
        if (context != null && request != null && information != null && 
            listener != null && (((iteratorCommand == 2) || 
                                  (iteratorCommand == 3))))
        {
            // init ends by replacing mParameters with a new SearchParameters. After construction,
            // this request does not hold the prior request's object.
            mParameters = (SearchParameters)request.getInternalObject();
            // request is a MovieShowtimeSearchRequest, whose init always stores
            // MovieSearchParameters, and this cast relies on that. Only the iteration command is
            // set on the new parameters here.
            MovieSearchParameters jccParameters = 
                new MovieSearchParameters((MovieSearchParameters)mParameters.getInternalParams());
            //set iterator command relative to the prior search information
            jccParameters.setIterationCommand(iteratorCommand, 
                                              (SearchInformation)information.getInternalObject());
            init(context, listener, jccParameters);
            
        }
        else
        {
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
        }
        
    }
    
    /**
     * Both constructors share this method. The wrapper is built first because the handler is
     * created around it. It receives this before construction has finished, and mParameters is
     * assigned only on the last line.
     */
    private void init(NBIContext context, MovieShowtimeSearchListener listener,
                        MovieSearchParameters jccParameters)
    {
        //wrap the NBI listener for the underlying event search handler
        MovieShowtimeSearchListenerImpl implListener = 
            new MovieShowtimeSearchListenerImpl(this, listener);
        // The context must be backed by NBIContextImpl; any other internal object makes this cast
        // throw ClassCastException.
        NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
        NBContext contxt = contextImpl.getNBContext();   
        EventSearchHandler jccHandler = 
            NBHandlerFactory.createEventSearchHandler(
                    new NBMovieShowtimeSearchListener(implListener), contxt);
        mParameters = new SearchParameters(jccHandler, jccParameters);
    }
    
    /**
     * @see NBIObject#getInternalObject()
     * @return a SearchParameters object
     * @see SearchParameters
     */

    public Object getInternalObject()
    {
        return mParameters;
    }

    /**
     * @see SearchRequest#cancelRequest()
     */ 
    public void cancelRequest()
    {
        // Entry and exit log calls bracket the delegated call. If the call throws, no exit entry
        // is logged.
        NbiQALogger.logNbiApiCall((byte) 0, "MovieShowtimeSearchRequest.cancelRequest()", "");
        mParameters.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "MovieShowtimeSearchRequest.cancelRequest()", "");
    }
    
    /**
     * @see SearchRequest#isRequestInProgress()
     */ 
    public boolean isRequestInProgress()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "MovieShowtimeSearchRequest.isRequestInProgress()", "");
        boolean ret = mParameters.isRequestInProgress();
        NbiQALogger.logNbiApiCall((byte) 1, "MovieShowtimeSearchRequest.isRequestInProgress()", ret + "");
        return ret;
    }
    
    /**
     * @see SearchRequest#startRequest()
     */ 
    public void startRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "MovieShowtimeSearchRequest.startRequest()", "");
        // The handler and parameters are the pair that init stored. Every call to startRequest
        // passes the same parameters object.
        EventSearchHandler handler = (EventSearchHandler)mParameters.getInternalHandler();
        MovieSearchParameters params = 
            (MovieSearchParameters)mParameters.getInternalParams();
        handler.startRequest(params);
        NbiQALogger.logNbiApiCall((byte) 1, "MovieShowtimeSearchRequest.startRequest()", "");
    }
}
