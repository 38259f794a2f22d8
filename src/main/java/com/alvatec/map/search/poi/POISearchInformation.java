/*
 * Read-only view of POI search results: a result count and positional access to each POI.
 */
package com.alvatec.map.search.poi;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.POI;

public interface POISearchInformation extends NBIInformation {
	
	public int getResultCount();
	
	public POI getPOI(int index) throws IndexOutOfBoundsException;
}
