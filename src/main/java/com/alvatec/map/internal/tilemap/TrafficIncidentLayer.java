/*
 * Shows traffic incidents as map pins, fetched per cell of a fixed grid over the world. fetchData
 * turns the corners of the off-screen area into a latitude/longitude box and passes it to
 * IncidentsLoader. The loader keeps one IncidentsRegion for each grid cell that covers the box and
 * drops cells outside it. Each region runs its own traffic search and stores the incidents it gets
 * back. The loader's callback then rebuilds every pin from the merged data of all regions and asks
 * the next region to load. Drawing, selection and UI events all depend on the layer being allowed
 * at the current zoom level.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBTrafficSearchListener;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.data.TrafficIncidentPOI;
import com.navbuilder.nb.data.TrafficIncidentPlace;
import com.navbuilder.nb.search.traffic.TrafficSearchHandler;
import com.navbuilder.nb.search.traffic.TrafficSearchInformation;
import com.navbuilder.nb.search.traffic.TrafficSearchListener;
import com.navbuilder.nb.search.traffic.TrafficSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.Pin;
import com.alvatec.map.internal.resource.StringID;
import com.alvatec.map.search.SearchRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class TrafficIncidentLayer extends PinLayer {
	/**
	 * Cleared by destroy, so results that arrive afterwards are dropped in onTrafficSearch.
	 */
	private boolean mLive;
	private final IncidentsLoader loader;
	
	public static final int TRAFFIC_INCIDENT_TYPE_MINOR = 0x20;
	public static final int TRAFFIC_INCIDENT_TYPE_MAJOR = 0x21;
	public static final int TRAFFIC_INCIDENT_TYPE_SEVERE = 0x22;
    TrafficIncidentLayer(NBIContext context, String name, Layer parentLayer,
			LayerConfig layerConfig) {
		super(context, name, parentLayer, layerConfig);
		isTrafficIncidentLayer = true;
		mLive = true;

		// The callback reads the loader field when it runs, which is after construction, and
		// rebuilds pins from the combined data of every current region.
		loader = new IncidentsLoader(context, this, new Runnable() {
			@Override
			public void run() {
				updateTrafficIncidents(loader.getData());
			}
		});
	}
	@Override
	public void destroy(){
		// mLive is cleared before cancelling so that a search result delivered during or after
		// cancellation is ignored instead of filling the pins again.
		mLive = false;
		loader.cancel();
		super.destroy();
	}
	boolean alive(){
		return mLive;
		
	}
	private boolean trafficIncidentAllowedAtCurrentZoomLevel() {
		return trafficAllowedAtCurrentZoomLevel();
	}
	@Override
	protected boolean canSelectPin() {
		return trafficIncidentAllowedAtCurrentZoomLevel();
	}
	private boolean needFetchIncidents() {
 		return isVisible() && trafficIncidentAllowedAtCurrentZoomLevel();
	}
	@Override
	protected void fetchData(boolean refetch) {
		if (needFetchIncidents()) {
		    // One buffer serves both corners: each GPSPoint is built before the next conversion
		    // overwrites it, with index 0 passed as latitude and index 1 as longitude.
		    double[] pointBuffer= new double[2];
		    MapTransform mt = getMapTransform();
            OffScreenController osc = getOffScreenController();
            mt.offScreenPixelToLatLon(0, 0, pointBuffer);
            GPSPoint leftTop = new GPSPoint(pointBuffer[0] , pointBuffer[1]);
            // Width-1 and height-1 address the last pixel, so the box spans exactly the off-screen
            // rectangle.
            mt.offScreenPixelToLatLon(osc.getOffScreenRectangle().getWidth()-1, osc.getOffScreenRectangle().getHeight()-1, pointBuffer);
            GPSPoint rightBottom = new GPSPoint(pointBuffer[0] , pointBuffer[1]);
            // update rebuilds the region set only when the box leaves the current one, but load
            // runs on every fetch so that stale regions are refreshed.
            loader.update(leftTop, rightBottom);
            loader.load();
		}
		
	}
	
	/**
	 * Rebuilds every pin from scratch; areSame finds the previously selected pin among the new
	 * ones so the selection survives the rebuild.
	 */
	private void updateTrafficIncidents(Collection<TrafficIncidentPOI> incidents) {

		Pin selectedPin = getSelectedPin();
		
		removeAllPins();
		
		for (TrafficIncidentPOI jccTrafficIncidentPOI : incidents) {
			// Severity picks the pin resource: -1 skips the incident, 0 gives 11, 1 gives 10, and
			// any other value keeps 9.
			int resourceType = 9;

			TrafficIncidentPlace jccTrafficIncidentPlace = jccTrafficIncidentPOI
					.getTrafficIncidentPlace();
			switch (jccTrafficIncidentPlace.getSeverity()) {
			case -1:
				continue;
			case 0:
				resourceType = 11;
				break;
			case 1:
				resourceType = 10;
				break;
			default:
				break;
			}
		
			// The road becomes the pin name, set before the pin wraps the place.
			jccTrafficIncidentPlace.setName(jccTrafficIncidentPlace.getRoad());
			TrafficIncidentPin trafficIncidentPin = new TrafficIncidentPin(
					resourceType, jccTrafficIncidentPlace);
			
			String subTitle = null;
			// Types 1 to 9 each map to their own string; any other value, including 0, falls back
			// to the miscellaneous text.
			switch (jccTrafficIncidentPlace.getType()) {
			case 1:
				subTitle = getResource().getString(StringID.TRAFFIC_ACCIDENT);
				break;
			case 2:
				subTitle = getResource().getString(StringID.TRAFFIC_CONGESTION);
				break;
			case 3:
				subTitle = getResource().getString(StringID.TRAFFIC_DISABLED_VEHICLE);
				break;
			case 4:
				subTitle = getResource().getString(StringID.TRAFFIC_ROAD_HAZARD);
				break;
			case 5:
				subTitle = getResource().getString(StringID.TRAFFIC_UNSCHEDULED_CONSTRUCTION);
				break;
			case 6:
				subTitle = getResource().getString(StringID.TRAFFIC_SCHEDULED_CONSTRUCTION);
				break;
			case 7:
				subTitle = getResource().getString(StringID.TRAFFIC_PLANNED_EVENT);
				break;
			case 8:
				subTitle = getResource().getString(StringID.TRAFFIC_MASS_TRANSIT);
				break;
			case 9:
				subTitle = getResource().getString(StringID.TRAFFIC_OTHER_NEWS);
				break;
			default:
				subTitle = getResource().getString(StringID.TRAFFIC_MISCELLANEOUS_EVENT);
				break;
			}
			
			trafficIncidentPin.setSubTitle(subTitle);
			
			boolean selected = areSame(selectedPin,trafficIncidentPin);
			// Clearing selectedPin after the first match means at most one new pin is marked
			// selected, even when neighbouring regions return the same incident twice.
			if (selected) {
				selectedPin = null;
			}
			
			addPin(trafficIncidentPin,selected,false,true);
		}
		
		// The whole screen rectangle is invalidated once, after all pins are added.
		invalidate(this, getScreenRectangle());
	}
	
    @Override
    public void drawSelected(Canvas canvas, Rectangle portion, boolean offScreen) {
        
        if (!canSelectPin()) {
            return;
        }
        
        super.drawSelected(canvas, portion, offScreen);
    }

	@Override
	public void draw(Canvas canvas, Rectangle portion, boolean offScreen) {
		if (!isVisible()) {
			return;
		}
		
		if (!trafficIncidentAllowedAtCurrentZoomLevel()) {
			return;
		}
		
		// Nothing is drawn while the map animates.
		if (getAnimationController().isAnimating()) {
			return;
		}
		
		super.draw(canvas,portion, offScreen);
	}

	@Override
	public boolean wantUIEvents() {
		return super.wantUIEvents() && trafficIncidentAllowedAtCurrentZoomLevel();
	}

	@Override
	public boolean prepareUpdate() {
		// Reports whether a fetch is needed, using the same visibility and zoom test as fetchData.
		return needFetchIncidents();
	}

	// Two pins are the same incident when they share a location and a description
	private static boolean areSame(Pin first, Pin second) {
		// A missing pin on either side counts as no match.
		if (first == null || second == null) {
			return false;
		}
		MapLocation firstLocation = first.getPlace().getLocation();
		MapLocation secondLocation = second.getPlace().getLocation();
		// Coordinates are compared with exact double equality; only when both match are the
		// descriptions compared, which casts each place's internal object to TrafficIncidentPlace.
		if (firstLocation.getLatitude() == secondLocation.getLatitude()
				&& firstLocation.getLongitude() == secondLocation.getLongitude()) {
			TrafficIncidentPlace firstPlace = (TrafficIncidentPlace) first.getPlace().getInternalObject();
			TrafficIncidentPlace secondPlace = (TrafficIncidentPlace) second.getPlace().getInternalObject();
			return firstPlace.getDescription().equals(secondPlace.getDescription());
		}
		return false;
	}

	/**
	 * Splits the globe into square cells of regionSizeInDegrees, with x counted from longitude
	 * -180 and y from latitude -90, and tracks the inclusive index range of cells that cover the
	 * last view box.
	 */
	private static class IncidentsLoader {
		private static double SEARCH_RADIUS_IN_MILES = 100;					// in miles
		private static double SEARCH_RADIUS_IN_METERS = SEARCH_RADIUS_IN_MILES * 1609.344;
		/**
		 * This is the side of a square whose corners lie SEARCH_RADIUS_IN_METERS from its centre:
		 * 2 × 160934.4 / √2 ≈ 227,595 m.
		 */
		private static double REGION_MAX_SIZE_IN_METERS = 2 * SEARCH_RADIUS_IN_METERS / Math.sqrt(2);
		
		private final NBIContext context;
		private final Runnable dataUpdatedCallback;
		private final Runnable regionUpdatedCallback = new RegionUpdatedCallback();
		private final double regionSizeInDegrees;
		private final Hashtable<IncidentsRegionKey, IncidentsRegion> incidentsRegions = new Hashtable<IncidentsRegionKey, IncidentsRegion>();
		private int startRegionByX = 0;
		/**
		 * An end below the start marks an empty range, so for in-range coordinates the first
		 * update call never passes the containment test and always builds regions.
		 */
		private int endRegionByX = -1;
		private int startRegionByY = 0;
		private int endRegionByY = -1;
		private TrafficIncidentLayer mOuter;
		public IncidentsLoader(NBIContext context,TrafficIncidentLayer tcl, Runnable dataUpdatedCallback) {
			this.context = context;
			mOuter = tcl;
			this.dataUpdatedCallback = dataUpdatedCallback;
			
			double maxRegionSizeInDegrees = MapTransform.metersToLatitudeDegrees(REGION_MAX_SIZE_IN_METERS);
			// Rounding the row count up and dividing 180 by it gives a cell size no larger than
			// the maximum that tiles latitude exactly; for example, a 2.3-degree maximum gives
			// ceil(78.26) = 79 rows of about 2.278 degrees.
			int regionCountByY = (int)Math.ceil(180 / maxRegionSizeInDegrees);
			regionSizeInDegrees = 180.0 / regionCountByY;
		}
		
		public void update(GPSPoint leftTopPoint, GPSPoint rightBottomPoint) {
			int leftTopPointX = getRegionIndexByX(leftTopPoint);
			int leftTopPointY = getRegionIndexByY(leftTopPoint);
			int rightBottomPointX = getRegionIndexByX(rightBottomPoint);
			int rightBottomPointY = getRegionIndexByY(rightBottomPoint);
			
			int newStartRegionByX = Math.min(leftTopPointX, rightBottomPointX);
			int newEndRegionByX = Math.max(leftTopPointX, rightBottomPointX);
			int newStartRegionByY = Math.min(leftTopPointY, rightBottomPointY);
			int newEndRegionByY = Math.max(leftTopPointY, rightBottomPointY);
			// If the new cell range lies inside the current one, nothing changes, so zooming in
			// keeps the larger set of regions loaded.
			if (newStartRegionByX >= startRegionByX && newEndRegionByX <= endRegionByX &&
					newStartRegionByY >= startRegionByY && newEndRegionByY <= endRegionByY ) {
				return;
			}
			
			startRegionByX = newStartRegionByX;
			endRegionByX = newEndRegionByX;
			startRegionByY = newStartRegionByY;
			endRegionByY = newEndRegionByY;
			
			update();
		}
		
		/**
		 * Walks every cell in the range column by column and creates regions only for cells not
		 * already present. It then cancels and removes regions for cells outside the range,
		 * matching keys through IncidentsRegionKey.equals and hashCode.
		 */
		private void update() {
			ArrayList<IncidentsRegionKey> newRegionsKeys = new ArrayList<IncidentsRegionKey>();
			// Starting edges come from the index times the cell size, and each step adds one cell,
			// so the edges of neighbouring cells coincide.
			double longitude = -180 + startRegionByX * regionSizeInDegrees;
			for (int xIndex = startRegionByX; xIndex <= endRegionByX; ++xIndex) {
				double longitudeEnd = longitude + regionSizeInDegrees;
				double latitude = -90 + startRegionByY * regionSizeInDegrees;
				for (int yIndex = startRegionByY; yIndex <= endRegionByY; ++yIndex) {
					double latitudeEnd = latitude + regionSizeInDegrees;
					IncidentsRegionKey key = new IncidentsRegionKey(xIndex, yIndex);
					newRegionsKeys.add(key);
					if (!incidentsRegions.containsKey(key)) {
						GPSPoint regionLeftTopPoint = new GPSPoint(latitude,longitude);
						GPSPoint regionRightBottomPoint = new GPSPoint(latitudeEnd,longitudeEnd);
						IncidentsRegion region = new IncidentsRegion(context, mOuter, regionLeftTopPoint, regionRightBottomPoint, regionUpdatedCallback);
						incidentsRegions.put(key, region);
					}
					
					latitude = latitudeEnd;
				}
				
				longitude = longitudeEnd;
			}
			
			HashSet<IncidentsRegionKey> keysToRemove = new HashSet<IncidentsRegionKey>(incidentsRegions.keySet());			
			keysToRemove.removeAll(newRegionsKeys);
			for(IncidentsRegionKey keyToRemove : keysToRemove) {
				IncidentsRegion region = incidentsRegions.remove(keyToRemove);
				region.cancel();
			}
		}
		
		private int getRegionIndexByX(GPSPoint point) {
			// Example with 2.5-degree cells: longitude -122.4 gives floor((180 - 122.4) / 2.5) =
			// floor(23.04) = 23.
			return (int)Math.floor((180 + point.getLongitude()) / regionSizeInDegrees);
		}
		
		private int getRegionIndexByY(GPSPoint point) {
			return (int)Math.floor((90 + point.getLatitude()) / regionSizeInDegrees);
		}
		
		/**
		 * Stops at the first region that returns false, meaning one that is already searching or
		 * has just started a request, so at most one new request starts per call. Regions with
		 * recent results return true and are skipped. Each completed search calls load again
		 * through RegionUpdatedCallback, so regions are fetched one after another in the
		 * Hashtable's enumeration order.
		 */
		public void load() {
			for (Enumeration<IncidentsRegion> enumerator = incidentsRegions.elements(); enumerator.hasMoreElements(); ) {
				if (!enumerator.nextElement().load()) {
					break;
				}
			}
		}
		
		public void cancel() {
			for (IncidentsRegion region : incidentsRegions.values()) {
				region.cancel();
			}
		}
		
		/**
		 * Concatenates each region's list, so an incident returned by several regions appears more
		 * than once.
		 */
		public List<TrafficIncidentPOI> getData() {
			ArrayList<TrafficIncidentPOI> pois = new ArrayList<TrafficIncidentPOI>();
			
			for (IncidentsRegion region : incidentsRegions.values()) {
				pois.addAll(region.getData());
			}
			
			return pois;
		}
		
		private static class IncidentsRegionKey {
			private int xIndex;
			private int yIndex;

			public IncidentsRegionKey(int xIndex, int yIndex) {
				this.xIndex = xIndex;
				this.yIndex = yIndex;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				// Example: key (23, 51) hashes to 31 × (31 + 23) + 51 = 1725.
				result = prime * result + xIndex;
				result = prime * result + yIndex;
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				IncidentsRegionKey other = (IncidentsRegionKey) obj;
				if (xIndex != other.xIndex)
					return false;
				if (yIndex != other.yIndex)
					return false;
				return true;
			}			
		}
		
		/**
		 * Runs on every region result: it first refreshes the pins from all regions' data, then
		 * continues loading with the next region that needs it.
		 */
		private class RegionUpdatedCallback implements Runnable {
			@Override
			public void run() {
				if (dataUpdatedCallback != null) {
					dataUpdatedCallback.run();
				}
				
				load();
			}
		}
	}
	
	/**
	 * Holds the traffic search for one grid cell, centred on the cell's midpoint, bounded by its
	 * corners, sorted by distance and with a desired count of 75.
	 */
	private static class IncidentsRegion {
		private final List<TrafficIncidentPOI> incidents = new ArrayList<TrafficIncidentPOI>();
		private TrafficIncidentLayer mLayer;
		private final TrafficSearchHandler handler;
		private final TrafficSearchParameters parameters;
		/**
		 * Starting at 0 makes the first freshness check see a very large elapsed time, so the
		 * first load starts a search.
		 */
		private long lastResultTime = 0;
		private final Runnable callback;
		
		public IncidentsRegion(NBIContext context, TrafficIncidentLayer tcl, GPSPoint leftTopPoint, GPSPoint rightBottomPoint, Runnable callback) {
			NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
			handler = NBHandlerFactory.createTrafficSearchHandler(new NBTrafficSearchListener(new Listener()), contextImpl.getNBContext());
			mLayer = tcl;
			GPSPoint center = new GPSPoint((leftTopPoint.getLatitude() + rightBottomPoint.getLatitude()) / 2,
					(leftTopPoint.getLongitude() + rightBottomPoint.getLongitude()) / 2);
			
			parameters = new TrafficSearchParameters(center);
			parameters.setSortPreference(SearchRequest.SORT_DISTANCE);
			parameters.setDesiredResultCount(75);
			parameters.setBoundary(leftTopPoint, rightBottomPoint);
			
			this.callback = callback;
		}

		/**
		 * Returns true only when the last result is younger than TRAFFIC_TIME_OUT. It returns
		 * false when a request is running or has just been started, which tells the loader to stop
		 * iterating.
		 */
		public boolean load() {
			if (handler.isRequestInProgress()) {
				return false;
			}
			
			if (System.currentTimeMillis() - lastResultTime <= TileMapConstant.TRAFFIC_TIME_OUT) {
				return true;
			}
			
			// The iteration command is set again before every start.
			parameters.setIterationCommand((byte) 1, null);
			handler.startRequest(parameters);
			
			return false;
		}
		
		public void cancel() {
			handler.cancelRequest();
		}
		
		public List<TrafficIncidentPOI> getData() {
			return incidents;
		}
		
		private class Listener implements TrafficSearchListener {
			@Override
			public void onRequestStart(NBHandler handler) {}

			@Override
			public void onRequestComplete(NBHandler handler) {}

			@Override
			public void onRequestError(NBException e, NBHandler handler) {}

			@Override
			public void onRequestTimedOut(NBHandler handler) {}

			@Override
			public void onRequestProgress(int percent, NBHandler handler) {}

			@Override
			public void onRequestCancelled(NBHandler handler) {}

			@Override
			public void onTrafficSearch(TrafficSearchInformation tsi, TrafficSearchHandler handler) {
				// Replaces, rather than appends to, the stored incidents with this result and
				// records its time for the freshness check, then runs the loader callback; any
				// exception thrown here, including inside the callback, is swallowed.
				try{
				// A result that reaches a destroyed layer changes nothing, not even the timestamp.
				if(!mLayer.alive())
					return;

				lastResultTime = System.currentTimeMillis();
				incidents.clear();
				
				int count = tsi.getResultCount();
				for (int i = 0; i < count; ++i) {
					incidents.add(tsi.getPOI(i));
				}
				
				callback.run();
				}catch(Exception ex){
				}
			}
		}
	}

}
