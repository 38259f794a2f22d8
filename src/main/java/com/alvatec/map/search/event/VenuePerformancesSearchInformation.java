package com.alvatec.map.search.event;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.EventPOI;

/**
 * Information - Search Event
 */
public interface VenuePerformancesSearchInformation extends NBIInformation
{
    /**
     * Get POI object of the event poi
     * 
     * @return EventPOI
     */
    EventPOI getPOI();
}
