// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.pal.gps.Position;

/** A venue search: venues by name with events in a region and time window; with a search id (a venue's), its performances. */
public class VenueSearchParameters extends BaseEventSearchParameters {

	public VenueSearchParameters(Position center) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public VenueSearchParameters(VenueSearchParameters other) {
		super(other);
	}
}
