package com.alvatec.common.data;

import com.navbuilder.nb.data.TrafficIncidentPlace;

/**
 * A traffic incident on the map; its name is the road.
 */
public class TrafficIncident extends Place {

	private final TrafficIncidentPlace mIncident;

	public TrafficIncident(TrafficIncidentPlace incident) {
		// The same incident object backs both Place and this class, so name and location come from
		// the incident itself.
		super(incident);
		mIncident = incident;
	}

	public String getDescription() {
		return mIncident.getDescription();
	}

	/**
	 * @return the incident type (1 accident, 2 congestion, 3 disabled vehicle, 4 road hazard,
	 *         5 unscheduled construction, 6 scheduled construction, 7 planned event, 8 mass transit,
	 *         9 other news, else miscellaneous)
	 */
	public int getType() {
		// The code is returned unchanged. Any value outside 1 to 9 counts as miscellaneous.
		return mIncident.getType();
	}

	/**
	 * An incident with severity -1 is not drawn on the incidents layer.
	 */
	public int getSeverity() {
		return mIncident.getSeverity();
	}
}
