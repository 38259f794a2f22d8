package com.alvatec.map.search.movie;

import com.alvatec.common.NBIListener;

/**
 * Listener interface for handling responses
 * from <code>TheaterSearchRequest</code>.
 * A <code>TheaterSearchListener</code> 
 * is required by <code>TheaterSearchRequest</code> object.	
 * @see TheaterSearchRequest
 * @see TheaterSearchInformation
 */
public interface TheaterSearchListener extends NBIListener 
{
	/**
     * Processes the response information from
     * the <code>TheaterSearchRequest</code> which 
     * was created to fetch theater POIs based on searchName.
     * @param information The results of the search including more
     *                    information for iteration.
     * @param request The object that represents the request that
     *                initiated the callback.
     */
    void onTheaterSearch(TheaterSearchInformation information,
                                  TheaterSearchRequest request);
}
