package com.alvatec.map.search.movie;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventPOI;

/**
 * This class provides search information for results from 
 * <code>TheaterShowtimeSearchRequest</code>.
 * 
 * @see TheaterSearchRequest
 * @see TheaterShowtimeSearchRequest
 * @see TheaterShowtimeSearchListener
 */
public interface TheaterShowtimeSearchInformation extends NBIInformation {
    
    /**
     * This method gets the <code>EventPOI</code> contained in this information,
     * holding the showtimes of the theater.
     */
    EventPOI getEventPOI();
}
