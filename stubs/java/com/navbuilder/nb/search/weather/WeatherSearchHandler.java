// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.weather;

import com.navbuilder.nb.data.WeatherPOI;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.List;

/** Answers with the weather reading (navbuilder/weather.txt) nearest the centre, within reach. */
public class WeatherSearchHandler extends SearchHandler<WeatherSearchListener> {

	public WeatherSearchHandler(WeatherSearchListener listener) {
		super(listener);
	}

	public void startRequest(final WeatherSearchParameters params) {
		post(() -> {
			List<Record> near = search(DataSet.records("weather"), params, r -> true);
			List<WeatherPOI> found = new ArrayList<WeatherPOI>();
			if (!near.isEmpty()) {
				Record r = near.get(0);
				found.add(new WeatherPOI(place(r), null, r.get("condition"), r.number("temperature"),
						(int) r.number("humidity"), r.number("wind")));
			}
			mListener.onWeatherSearch(new WeatherSearchInformation(found, params), this);
		});
	}
}
