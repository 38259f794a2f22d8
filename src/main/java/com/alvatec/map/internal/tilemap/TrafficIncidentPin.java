/*
 * A map pin for one traffic incident: it wraps its TrafficIncidentPlace in a Place for the base
 * Pin and keeps the raw place for getTrafficIncidentPlace.
 */
package com.alvatec.map.internal.tilemap;

import com.navbuilder.nb.data.TrafficIncidentPlace;
import com.alvatec.common.data.Place;
import com.alvatec.map.android.Pin;

public class TrafficIncidentPin extends Pin {
	TrafficIncidentPlace mJccTrafficIncidentPlace;

	public TrafficIncidentPin(int type,TrafficIncidentPlace jccTrafficIncidentPlace) {
		super(type,new Place(jccTrafficIncidentPlace));
		mJccTrafficIncidentPlace = jccTrafficIncidentPlace;
	}

	public TrafficIncidentPlace getTrafficIncidentPlace() {
		return mJccTrafficIncidentPlace;
	}
}
