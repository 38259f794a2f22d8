// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.pal.gps.Position;

/** A theater search: theaters by name around the centre; with a search id (a theater's), the movies it shows. */
public class TheaterSearchParameters extends BaseEventSearchParameters {

	public TheaterSearchParameters(Position center) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public TheaterSearchParameters(TheaterSearchParameters other) {
		super(other);
	}
}
