// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

/** A traffic search result. */
public class TrafficIncidentPOI extends POI {

	public TrafficIncidentPOI(TrafficIncidentPlace place) {
		super(place, null);
	}

	public TrafficIncidentPlace getTrafficIncidentPlace() {
		return (TrafficIncidentPlace) getPlace();
	}
}
