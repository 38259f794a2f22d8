// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.geocode;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.List;

/** Answers with the address record (navbuilder/places.txt) nearest the point, or an error if none is within reach. */
public class ReverseGeocodeHandler extends SearchHandler<ReverseGeocodeListener> {

	/** The error of a point with no address within reach. */
	public static final int ERROR_NO_ADDRESS = 3001;

	public ReverseGeocodeHandler(ReverseGeocodeListener listener) {
		super(listener);
	}

	public void startRequest(final ReverseGeocodeParameters params) {
		post(() -> {
			List<Record> near = new ArrayList<Record>(DataSet.records("places"));
			sortByDistance(near, params);
			if (near.isEmpty() || DataSet.distance(near.get(0), params) > RADIUS) {
				throw new NBException(ERROR_NO_ADDRESS);
			}
			mListener.onReverseGeocode(new ReverseGeocodeInformation(place(near.get(0)).getLocation()), this);
		});
	}
}
