// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.traffic;

import com.navbuilder.nb.data.TrafficIncidentPOI;
import com.navbuilder.nb.search.SearchInformation;

import java.util.List;

/** One page of the traffic incidents found. */
public class TrafficSearchInformation extends SearchInformation {

	public TrafficSearchInformation(List<TrafficIncidentPOI> found, TrafficSearchParameters params) {
		super(found, params);
	}

	public TrafficIncidentPOI getPOI(int index) {
		return (TrafficIncidentPOI) getResult(index);
	}
}
