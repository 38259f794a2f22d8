package com.alvatec.map.search.event;

import com.alvatec.common.NBIListener;

/** This interface is implemented by client, which will receive
 * response of search Venue request.
 * 
 */
public interface VenueSearchListener extends NBIListener {
    /**
     * The implementation of this interface should perform some actions with the response of
     * {@link com.alvatec.map.search.event.VenueSearchRequest} request.
     * @param information Includes the results of search Venue request.
     * @param request Specifies the which {@code VenueSearchRequest} object retrieved the information.
     */
    void onVenueSearch(VenueSearchInformation information, VenueSearchRequest request);
}
