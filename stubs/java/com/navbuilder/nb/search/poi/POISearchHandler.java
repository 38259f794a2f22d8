// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.poi;

import com.navbuilder.nb.data.POI;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds the places of the data set (navbuilder/places.txt) with the name and any of the categories asked for. */
public class POISearchHandler extends SearchHandler<POISearchListener> {

	public POISearchHandler(POISearchListener listener) {
		super(listener);
	}

	public void startRequest(final POISearchParameters params) {
		post(() -> {
			List<POI> pois = new ArrayList<POI>();
			for (Record r : search(DataSet.records("places"), params, r -> params.getSearchCategories().isEmpty()
					|| !Collections.disjoint(r.list("categories"), params.getSearchCategories()))) {
				pois.add(new POI(place(r), null));
			}
			mListener.onLocalSearch(new POISearchInformation(pois, params), this);
		});
	}
}
