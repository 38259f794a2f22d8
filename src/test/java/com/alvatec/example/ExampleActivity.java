/*
 * Builds a map view from a configuration, adds a pin at the centre and logs the map state, then
 * starts an asynchronous POI search whose listener adds a pin for each result and logs the new
 * count. ExampleActivityTest reads mMap and the lines logged under TAG.
 */
package com.alvatec.example;

import android.os.Bundle;
import android.util.Log;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.POI;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.map.android.MapActivity;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.Pin;
import com.alvatec.map.search.poi.POISearchInformation;
import com.alvatec.map.search.poi.POISearchListener;
import com.alvatec.map.search.poi.POISearchRequest;

/**
 * Example app: a map of Irvine with zoom buttons and a pin, then a pin for each pizza place that
 * a POI search finds there. It logs what it does under the tag "Example".
 */
public class ExampleActivity extends MapActivity {
	/**
	 * Package-private, like LAT, so the test can filter the log by this tag and compare the map
	 * centre with LAT.
	 */
	static final String TAG = "Example";
	static final double LAT = 33.6846, LON = -117.8265;

	private NBIContext mContext;
	/**
	 * Package-private so ExampleActivityTest can inspect the map after setup.
	 */
	MapView mMap;

	@Override
	protected NBIContext getNBIContext() {
		// Returns the context made in onCreate; before onCreate runs it is null.
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is made first because the configuration and the search request both take it.
		mContext = new NBIContext(this);
		MapConfiguration config = new MapConfiguration(mContext);
		config.setCenter(LAT, LON);
		config.setZoom(12);
		config.setZoomButtons(true);
		mMap = new MapView(this);
		// The configuration is applied before the view is set as content.
		mMap.setConfiguration(config);
		setContentView(mMap);

		MapLocation here = new MapLocation();
		here.setLatLon(LAT, LON);
		mMap.addPin(new Pin(1, new Place("Irvine", here)), false, false);
		// The pin count logged here includes only the centre pin added just above.
		Log.i(TAG, "map centre " + mMap.getMapCenter().getLatitude() + "," + mMap.getMapCenter().getLongitude()
				+ " zoom " + mMap.getZoomLevel() + ", pins " + mMap.getPinCount());

		// The search region is centred on the map centre with a null second argument; the
		// remaining null, -1 and 0 arguments are passed as they stand, and startRequest sends the
		// request.
		new POISearchRequest(mContext, new SearchRegion(new Coordinates(LAT, LON), null), "pizza", null, -1, 0,
				new POISearchListener() {
			public void onLocalSearch(POISearchInformation info, POISearchRequest request) {
				// Adds one pin per result, then logs a total that also counts the centre pin.
				for (int i = 0; i < info.getResultCount(); i++) {
					POI poi = info.getPOI(i);
					mMap.addPin(new Pin(2, poi.getPlace()), false, false);
					Log.i(TAG, "found " + poi.getPlace().getName());
				}
				Log.i(TAG, "pins " + mMap.getPinCount());
			}
			public void onRequestError(NBIException e, NBIRequest request) {
				// On failure only the error code is logged and no pins are added.
				Log.e(TAG, "search failed: " + e.getErrorCode());
			}
			// The remaining callbacks must be implemented for the listener but have nothing to do
			// here.
			public void onRequestStart(NBIRequest request) {}
			public void onRequestProgress(int percent, NBIRequest request) {}
			public void onRequestComplete(NBIRequest request) {}
			public void onRequestCancelled(NBIRequest request) {}
			public void onRequestTimeOut(NBIRequest request) {}
		}).startRequest();
	}
}
