// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.poi;

import com.navbuilder.nb.data.POI;
import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** A page of places found. */
public class POISearchInformation extends SearchInformation {

	public POISearchInformation(List<POI> all, POISearchParameters params) {
		super(all, params);
	}

	public POI getPOI(int index) throws IndexOutOfBoundsException {
		return (POI) getResult(index);
	}
}
