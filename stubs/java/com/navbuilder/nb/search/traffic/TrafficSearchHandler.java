// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.traffic;

import com.navbuilder.nb.data.TrafficIncidentPOI;
import com.navbuilder.nb.data.TrafficIncidentPlace;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.List;

/** Answers with the traffic incidents (navbuilder/traffic.txt) inside the boundary, nearest the centre first. */
public class TrafficSearchHandler extends SearchHandler<TrafficSearchListener> {

	public TrafficSearchHandler(TrafficSearchListener listener) {
		super(listener);
	}

	public void startRequest(final TrafficSearchParameters params) {
		post(() -> {
			List<TrafficIncidentPOI> found = new ArrayList<TrafficIncidentPOI>();
			for (Record r : search(DataSet.records("traffic"), params, r -> true)) {
				found.add(new TrafficIncidentPOI(new TrafficIncidentPlace(place(r).getLocation(),
						(int) r.number("severity"), (int) r.number("type"), r.get("road"), r.get("description"))));
			}
			mListener.onTrafficSearch(new TrafficSearchInformation(found, params), this);
		});
	}
}
