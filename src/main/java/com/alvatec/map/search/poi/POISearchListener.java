/*
 * Callback interface that receives POI search results together with the request that produced
 * them.
 */
package com.alvatec.map.search.poi;

import com.alvatec.common.NBIListener;

public interface POISearchListener extends NBIListener {
	
	public void onLocalSearch(POISearchInformation information, POISearchRequest request);
}
