package com.alvatec.map.search.event;

import com.alvatec.common.NBIListener;

/**
 * Listener interface - Venue performances search
 */
public interface VenuePerformancesSearchListener extends NBIListener
{
    /**
     * Venue performances search callback.
     * 
     * @param information
     *            search information
     * @param request
     *            query request instance
     */
    void onVenuePerformancesSearch(VenuePerformancesSearchInformation information, VenuePerformancesSearchRequest request);
}
