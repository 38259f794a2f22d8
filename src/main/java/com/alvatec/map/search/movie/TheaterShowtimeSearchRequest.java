package com.alvatec.map.search.movie;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBTheaterShowtimeSearchListener;
import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.TheaterSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.POI;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

/**
 * A <code>TheaterShowtimeSearchRequest</code> is a search request to
 * get showtimes of a theater found by a <code>TheaterSearchRequest</code>.
 * 
 * @see SearchRequest
 * @see TheaterSearchRequest
 * @see TheaterSearchInformation
 * @see TheaterShowtimeSearchInformation
 * @see TheaterShowtimeSearchListener
 */

public class TheaterShowtimeSearchRequest extends SearchRequest
    implements NBIObject
{
    
    ///////////////////////////////////////////////////////////////////////////
    //data members
    ///////////////////////////////////////////////////////////////////////////
    private SearchParameters mParameters; 

    
    ///////////////////////////////////////////////////////////////////////////
    //methods
    ///////////////////////////////////////////////////////////////////////////    
    /**
     * Constructs the <code>TheaterShowtimeSearchRequest
     * </code> object. The theaterIndex is used to indicate which theater
     * is going to be searched in the information. <b>NOTE:</b>
     * this request uses a copy of the search parameters of the theater
     * request, which keeps its own as they were.
     * 
     * @param context The NBIContext used to perform the operation.
     * @param information The information returned by <code>TheaterSearchRequest.</code>
     * @param theaterIndex The index of theater which will be searched in the information
     * @param request The <code>TheaterSearchRequest</code> that produced {@code information}.
     * @param sliceSize The number of results serviced in one request.
     *                  It must be between 1 and 20, or -1 for the default of 10.
     * @param listener The listener which will handle notifications from this request.
     * @throws IllegalArgumentException When any input parameter is null or
     *                                  {@code sliceSize} is invalid.
     * @throws IndexOutOfBoundsException When {@code theaterIndex} is invalid.
     */
    public TheaterShowtimeSearchRequest(NBIContext context,
                                        TheaterSearchInformation information,
                                        int theaterIndex, 
                                        TheaterSearchRequest request, int sliceSize,
                                        TheaterShowtimeSearchListener listener)
    {
        // The index check comes last, so information.getResultCount() runs only once information
        // is non-null. The else branch rechecks each condition and always throws.
        if (context != null && information != null && 
            sliceSize >= -1 && sliceSize <= 20 && 
            sliceSize != 0 && listener != null && request != null && 
            SearchRequestHelper.checkIndex(information.getResultCount(), theaterIndex))
        {
            // Both public TheaterSearchRequest constructors store TheaterSearchParameters, and the
            // cast below relies on that. The setters act on the new object, not on the one held by
            // request.
            SearchParameters params = (SearchParameters)request.getInternalObject();
            TheaterSearchParameters jccParameters = 
                new TheaterSearchParameters((TheaterSearchParameters)params.getInternalParams());
            //set searchID
            POI theater = information.getPOI(theaterIndex);
            // The theater POI must wrap a navbuilder POI, or this cast throws ClassCastException.
            // Its search filter is used as the search ID.
            jccParameters.setSearchID(
                    ((com.navbuilder.nb.data.POI)theater.getInternalObject()).getSearchFilter());
            //set slice size; -1 means the default
            if(sliceSize == -1)
                sliceSize = 10;
            // A sliceSize of -1 has become 10 here, so the count sent is between 1 and 20.
            jccParameters.setDesiredResultCount(sliceSize); 
            // Setup is done inline here rather than in an init method. The listener wrapper is
            // built first because the handler is created around it.
            TheaterShowtimeSearchListenerImpl jccListener = 
                    new TheaterShowtimeSearchListenerImpl(this, listener);
            NBContext jccContext = ((NBIContextImpl)context.getInternalObject()).getNBContext();
            EventSearchHandler jccHandler = 
                NBHandlerFactory.createEventSearchHandler(
                        new NBTheaterShowtimeSearchListener(jccListener), jccContext);
            mParameters =  new SearchParameters(jccHandler, jccParameters);
        }
        else
        {
            if(context == null)
                throw new IllegalArgumentException("context is null");
            if(information == null)
                throw new IllegalArgumentException("information is null");
            // The accepted values are -1 and 1 through 20, so 0, -2 and 21 fail.
            if(sliceSize < -1 || 
               sliceSize > 20 || sliceSize == 0)
                throw new IllegalArgumentException("sliceSize is incorrect");
            if(listener == null)
                throw new IllegalArgumentException("listener is null");
            if(request == null)
                throw new IllegalArgumentException("request is null");
            // This is reached only after every earlier check passed, so information is non-null
            // and the index is the failing condition.
            if(!SearchRequestHelper.checkIndex(information.getResultCount(), theaterIndex))
                throw new IndexOutOfBoundsException("theaterIndex is invalid");
        }
        
    }

    /**
     * @see SearchRequest#startRequest()
     */ 
    public void startRequest()
    {
        // Entry and exit log calls bracket the delegated start. If startRequest throws, no exit
        // entry is logged.
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterShowtimeSearchRequest.startRequest()", "");
        EventSearchHandler handler = (EventSearchHandler)mParameters.getInternalHandler();
        TheaterSearchParameters params = 
            (TheaterSearchParameters)mParameters.getInternalParams();
        handler.startRequest(params);
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterShowtimeSearchRequest.startRequest()", "");
    }

    /**
     * @see SearchRequest#cancelRequest()
     */ 
    public void cancelRequest()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterShowtimeSearchRequest.cancelRequest()", "");
        mParameters.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterShowtimeSearchRequest.cancelRequest()", "");
    }

    /**
     * @see SearchRequest#isRequestInProgress()
     */ 
    public boolean isRequestInProgress()
    {
        NbiQALogger.logNbiApiCall((byte) 0, "TheaterShowtimeSearchRequest.isRequestInProgress()", "");
        boolean ret = mParameters.isRequestInProgress();
        NbiQALogger.logNbiApiCall((byte) 1, "TheaterShowtimeSearchRequest.isRequestInProgress()", ret + "");
        return ret;
    }

    /**
     * @see NBIObject#getInternalObject()
     * @see SearchParameters
     */
    public Object getInternalObject()
    {
        return mParameters;
    }

}
