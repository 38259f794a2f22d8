// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.fuel;

import com.navbuilder.nb.data.Fuel;
import com.navbuilder.nb.data.FuelPOI;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Finds the stations (navbuilder/places.txt) with a price of the asked fuel type (navbuilder/fuel.txt). */
public class FuelSearchHandler extends SearchHandler<FuelSearchListener> {

	public FuelSearchHandler(FuelSearchListener listener) {
		super(listener);
	}

	public void startRequest(final FuelSearchParameters params) {
		post(() -> {
			Map<String, Fuel> prices = new HashMap<String, Fuel>();
			for (Record r : DataSet.records("fuel")) {
				if (r.get("type").equals(params.getFuelType())) {
					prices.put(r.get("station"), new Fuel(r.get("product"), r.number("price"), r.get("units")));
				}
			}
			List<FuelPOI> stations = new ArrayList<FuelPOI>();
			for (Record r : search(DataSet.records("places"), params, r -> prices.containsKey(r.get("id")))) {
				FuelPOI station = new FuelPOI(place(r), null);
				station.addFuel(prices.get(r.get("id")));
				stations.add(station);
			}
			mListener.onFuelSearch(new FuelSearchInformation(stations, params), this);
		});
	}
}
