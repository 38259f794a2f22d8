/*
 * Shared constants for search requests: POI values, single-letter sort codes, and the event type
 * and rating filters, on an abstract base that implements NBIRequest.
 */
package com.alvatec.map.search;

import com.alvatec.common.NBIRequest;

public abstract class SearchRequest 
	implements NBIRequest
{
	public static final int POI_NONE = 0; 
	public static final int POI_ENHANCED = 2;
	public static final int POI_CONTENT = 4;

	public static final String SORT_RELEVANCE = "r";
	public static final String SORT_DISTANCE = "d";
	
	public static final String EVENT_TYPE_ALL = "All";
	
	public static final String EVENT_RATING_ALL = "All";
	public static final String EVENT_RATING_KID_FRIENDLY = "KidFriendly";
}
