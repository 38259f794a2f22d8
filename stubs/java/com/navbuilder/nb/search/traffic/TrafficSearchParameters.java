// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.traffic;

import com.navbuilder.nb.search.SearchParameters;
import com.navbuilder.pal.gps.Position;

/** A search for the traffic incidents around a centre, usually within a boundary. */
public class TrafficSearchParameters extends SearchParameters {

	public TrafficSearchParameters(Position center) {
		super(center);
	}
}
