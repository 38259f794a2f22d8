package com.alvatec.map.search.movie;

import com.alvatec.common.NBIListener;

/**
 * Listener interface for handling responses
 * from <code>TheaterShowtimeSearchRequest</code>.
 * A <code>TheaterShowtimeSearchListener</code> 
 * is required by <code>TheaterShowtimeSearchRequest</code> object.
 *  
 * @see TheaterShowtimeSearchRequest
 * @see TheaterShowtimeSearchInformation
 */
public interface TheaterShowtimeSearchListener extends NBIListener 
{
    /**
     * Process the response information from
     * the <code>TheaterShowtimeSearchRequest</code>
     * for the calling application.
     * @param information The results of the search.
     * @param request The object that represents the request that
     *                initiated the callback.
     */
    void onTheaterShowtimesSearch(TheaterShowtimeSearchInformation information,
                                  TheaterShowtimeSearchRequest request);
}
