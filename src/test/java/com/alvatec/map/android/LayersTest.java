/*
 * Drives a MapView under Robolectric through its layers: the current location dot with its
 * uncertainty circle and heading arrow, the route, traffic and incident layers, and tile and POI
 * layers supplied by the app. Each test shows a map through the inherited show, changes a layer,
 * waits with settle, then checks pixel colours at screen points, the texts drawn, pin counts and
 * the order of visibility callbacks recorded in mLog. App layers read tiles from files in a
 * temporary directory; their tile callbacks write those files and return the text that fills the
 * URL template's $user field.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.ManeuverList;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Point;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.location.Location;
import com.alvatec.map.internal.tilemap.POITileLayer;
import com.alvatec.map.internal.tilemap.PinLayer;
import com.alvatec.map.internal.tilemap.TileLayerConfig;
import com.alvatec.map.internal.tilemap.TileMapControl;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LayersTest extends MapTestSupport {
	// placeholder images and stand-in tile colours (route and traffic tiles are half transparent)
	private static final int DOT = 0x1976D2, SEVERE = 0xD32F2F, MAJOR = 0xF57C00, MINOR = 0xFBC02D;
	/**
	 * RGB values with no alpha byte; addAppLayer adds full alpha before painting a tile with
	 * APP_TILE.
	 */
	private static final int ROUTE = 0x84BAE7, TRAFFIC = 0xE7968C, HALO = 0xC0D9ED, APP_TILE = 0x00FF00;

	/**
	 * Collects visibility callbacks, and in one POI test the extraction results, as strings; tests
	 * compare its toString with the expected order.
	 */
	private final List<String> mLog = new ArrayList<String>();
	/**
	 * A fresh directory per test; app layer URL templates point into it and tile callbacks write
	 * their files there.
	 */
	private File mDir;

	@Before
	public void setUp() throws Exception {
		mDir = Files.createTempDirectory("tiles").toFile();
	}

	private MapConfiguration config() {
		// Irvine at zoom 12; zoom-range tests rely on 12 lying below their 13 minimum.
		return config(33.6846, -117.8265, 12);
	}

	@Override
	MapView show(MapConfiguration config) throws InterruptedException {
		// Every map shown by a test gets the recording listener, including the second map in
		// appLayerUrlTemplatesAreChecked.
		MapView map = super.show(config);
		map.setOnMapTrafficVisibleChangeListener(new MapView.OnLayerVisibleChangeListener() {
			// Each callback returns the result of ArrayList.add, which is always true.
			public boolean onTrafficVisibleChange(MapView mv, boolean on, boolean byUser) { return mLog.add("traffic " + on); }
			public boolean onRouteVisibleChange(MapView mv, boolean on, boolean byUser) { return mLog.add("route " + on); }
			public boolean onTrafficIncidentsVisibleChange(MapView mv, boolean on, boolean byUser) { return mLog.add("incidents " + on); }
		});
		return map;
	}

	private static Point xy(MapView map, double lat, double lon) {
		// The result depends on the map's current centre and zoom, so call it once the map has
		// settled at the view being checked.
		return map.convertCoordindatesToMapXY(new Coordinates(lat, lon));
	}

	private static void tap(MapView map, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point, sent straight to the tile view, make a tap;
		// settle lets the map react before the caller draws.
		map.getTileMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.getTileMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** The texts the map draws (bubble titles and subtitles). */
	private static String texts(MapView map) {
		// Each drawn string is followed by '|', so a bubble reads as title|subtitle| and tests can
		// match it with startsWith.
		final StringBuilder texts = new StringBuilder();
		// Only drawText is captured; the pixels drawn into this bitmap are discarded.
		map.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append('|');
			}
		});
		return texts.toString();
	}

	/** Adds an overlay whose tiles the app writes, as they are asked for, where its URL template points. */
	private MapLayer addAppLayer(MapView map, int minZoom, int maxZoom) {
		// The template's $z, $x, $y, $sz and $user fields are filled per tile; the callback writes
		// the file the filled template names and returns the user data for $user, so tile x 3, y
		// 5, z 12, size 256 with data green reads the file 12-3-5-256-green. The 2 and 0 arguments
		// are passed as they stand.
		return map.addMapLayer("file:" + mDir + "/$z-$x-$y-$sz-$user", null, minZoom, maxZoom, 2, 0,
				(mv, layer, x, y, z, q, size, data) -> {
					Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					// eraseColor takes ARGB, so the 0xFF alpha makes the tile opaque and its
					// pixels match APP_TILE exactly.
					tile.eraseColor(0xFF000000 | APP_TILE);
					try (FileOutputStream out = new FileOutputStream(new File(mDir, z + "-" + x + "-" + y + "-" + size + "-" + data))) {
						tile.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (IOException e) {
						// Rethrown unchecked so a failed write surfaces instead of leaving the
						// tile silently missing.
						throw new IllegalStateException(e);
					}
					// The returned text fills $user, so it must equal the data used in the file
					// name written above.
					return (String) data;
				}, "green");
	}

	@Test
	public void currentLocationIsDrawnCentredZoomedHiddenAndTellsItsAddress() throws Exception {
		MapView map = show(config());
		Coordinates here = new Coordinates(33.6700, -117.7900);
		// With these flags the map centres on the location, as the next asserts show; the radius
		// of 500 gives the halo checked 13 pixels right of centre.
		assertTrue(map.mapUpdateLocation(here, 500, true, false, false));
		settle();
		assertEquals(33.67, map.getMapCenter().getLatitude(), 1e-6);
		assertEquals(-117.79, map.mapGetLocation().getLongitude(), 1e-6);
		// The view centre 150,200 holds the dot once the map has centred on it.
		assertColor(DOT, pixel(map, 150, 200));
		assertColor(HALO, pixel(map, 163, 200));

		map.mapShowLocation(false);
		settle();
		// With the location hidden, the centre shows the base map.
		assertColor(BASE_MAP, pixel(map, 150, 200));
		map.mapShowLocation(true);
		settle();
		tap(map, 150, 200);
		// Tapping the dot opens a bubble whose title and subtitle the pattern matches in that
		// order.
		assertTrue(texts(map).matches("Oak Creek\\|3800 Irvine Center Dr.*"));

		map.mapUpdateLocation(here, 100, false, true, false);
		settle();
		// Radius 100 with the fourth argument true makes the map zoom to level 15.
		assertEquals(15, map.getZoomLevel());
	}

	@Test
	public void headingArrowPointsTheLocationsHeading() throws Exception {
		MapView map = show(config());
		SensorManager sensors = (SensorManager) mActivity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// An orientation sensor is added to the shadow manager so that sensor events can be sent
		// to its registered listeners.
		shadowOf(sensors).addSensor(compass);
		// The last Location argument, 45, is the heading the arrow is expected to follow; 20 is
		// passed as it stands.
		map.mapUpdateLocation(new Location(33.67, -117.79, 20, 45), true, true, false, false);
		// the device points north, the location's heading is north-east
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[3]).build());
		settle();
		// the 24-pixel arrow turned by 45 degrees reaches 17 pixels right of its centre
		assertColor(DOT, pixel(map, 150 + 15, 200));
	}

	@Test
	public void configurationCanHideTheUncertaintyCircle() throws Exception {
		MapConfiguration config = config();
		// With the radius off only the dot is drawn, so the point 13 pixels right of centre stays
		// base map.
		config.setShowUncertaintyRadius(false);
		MapView map = show(config);
		map.mapUpdateLocation(new Coordinates(33.67, -117.79), 500, true, false, false);
		settle();
		assertColor(DOT, pixel(map, 150, 200));
		assertColor(BASE_MAP, pixel(map, 163, 200));
	}

	@Test
	public void routeLayerDrawsTheRouteAndZoomsToIt() throws Exception {
		MapView map = show(config());
		// The one-byte route body is passed as it stands; the bounding box gives the area the
		// route layer zooms to.
		ManeuverList route = new ManeuverList(new byte[] { 7 },
				new BoundingBox(new Coordinates(33.70, -117.80), new Coordinates(33.69, -117.79)));
		// The last argument false shows the route without moving the map; the later call with true
		// zooms to the route's box.
		assertTrue(map.showRouteLayer(route, null, "FF0000", null, true, false));
		settle();
		assertTrue(map.isRouteLayerVisible());
		// The box's midpoint is expected to lie on the drawn route.
		Point onRoute = xy(map, 33.695, -117.795);
		assertColor(ROUTE, pixel(map, onRoute.getX(), onRoute.getY()));
		assertColor(BASE_MAP, pixel(map, 10, 10));

		map.showRouteLayer(route, null, "FF0000", null, true, true);
		settle();
		assertEquals(15, map.getZoomLevel());
		// After zooming to the box, the centre longitude is the box's middle, halfway between
		// -117.80 and -117.79.
		assertEquals(-117.795, map.getMapCenter().getLongitude(), 1e-6);
		// A null route with the visible flag false hides the layer.
		map.showRouteLayer(null, null, null, null, false, false);
		settle();
		assertFalse(map.isRouteLayerVisible());
		assertColor(BASE_MAP, pixel(map, 150, 100));
		// Three events: the first show, the repeated show with zoom, which is reported again, and
		// the hide.
		assertEquals("[route true, route true, route false]", mLog.toString());
	}

	@Test
	public void trafficLayerAndItsButton() throws Exception {
		MapConfiguration config = config();
		config.setTrafficButton(true);
		MapView map = show(config);
		// The test expects the show and hide traffic buttons at child indices 3 and 4, which
		// depend on the order MapView adds its children.
		MapButton showTraffic = (MapButton) map.getChildAt(3), hideTraffic = (MapButton) map.getChildAt(4);
		assertTrue(showTraffic.isShown() && !hideTraffic.isShown());

		showTraffic.performClick();
		settle();
		assertTrue(map.isTrafficLayerVisible());
		// Traffic tiles cover the whole view, so even the corner takes their colour.
		assertColor(TRAFFIC, pixel(map, 10, 10));
		assertTrue(hideTraffic.isShown() && !showTraffic.isShown());
		hideTraffic.performClick();
		settle();
		assertFalse(map.isTrafficLayerVisible());
		assertColor(BASE_MAP, pixel(map, 10, 10));
		// Showing traffic through the API also swaps which button is shown.
		assertTrue(map.showTrafficLayer(true));
		settle();
		assertTrue(hideTraffic.isShown());
		// A button click reports traffic and incidents together, while showTrafficLayer alone
		// reports only traffic.
		assertEquals("[traffic true, incidents true, traffic false, incidents false, traffic true]", mLog.toString());
	}

	@Test
	public void trafficIncidentsArePinsWhoseBubbleTellsTheIncident() throws Exception {
		MapView map = show(config());
		// A one-element array lets the anonymous listener hand the incident back to the test.
		final TrafficIncident[] touched = new TrafficIncident[1];
		map.setOnPinEventListener(new PinEvents() {
			public void onPinTrafficBubbleTouched(MapView mv, TrafficIncident incident) {
				touched[0] = incident;
			}
		});
		assertTrue(map.showTrafficIncidentsLayer(true));
		settle();
		assertTrue(map.isTrafficIncidentsLayerVisible());
		// The pin icon is drawn above its tip at the incident's point, so the colour is checked 5
		// pixels up.
		Point pin = xy(map, 33.6601, -117.8302);
		assertColor(SEVERE, pixel(map, pin.getX(), pin.getY() - 5));
		tap(map, pin.getX(), pin.getY() - 5);
		// The first tap opens the bubble, whose title is the road and whose subtitle is the
		// incident type.
		assertTrue(texts(map).startsWith("I-405 N|Accident|"));
		// A tap 50 pixels above the pin is expected to land in its bubble and fire
		// onPinTrafficBubbleTouched.
		tap(map, pin.getX(), pin.getY() - 50);
		TrafficIncident incident = touched[0];
		// Severity 0 here goes with the SEVERE colour checked above.
		assertEquals("I-405 N, type 1, severity 0: Multi-vehicle accident blocking two left lanes", incident.getName()
				+ ", type " + incident.getType() + ", severity " + incident.getSeverity() + ": " + incident.getDescription());

		map.showTrafficIncidentsLayer(false);
		settle();
		assertColor(BASE_MAP, pixel(map, pin.getX(), pin.getY() - 5));
	}

	@Test
	public void incidentSeverityPicksTheIconAndTypeTheSubtitle() throws Exception {
		MapView map = show(config());
		map.showTrafficIncidentsLayer(true);
		settle();
		// Each row holds latitude, longitude, the expected icon colour and the expected bubble
		// start: severity picks the colour, type the subtitle.
		Object[][] incidents = { { 33.6702, -117.7903, MAJOR, "CA-133 S|Congestion|" },
				{ 33.6398, -117.8605, MINOR, "Jamboree Rd|Unscheduled construction|" },
				{ 33.7050, -117.8000, MINOR, "Harvard Ave|Miscellaneous event|" } };
		for (Object[] incident : incidents) {
			Point pin = xy(map, (Double) incident[0], (Double) incident[1]);
			assertColor((Integer) incident[2], pixel(map, pin.getX(), pin.getY() - 5));
			tap(map, pin.getX(), pin.getY() - 5);
			assertTrue(texts(map).startsWith((String) incident[3]));
		}
		// severity -1: not shown
		Point hidden = xy(map, 33.7100, -117.8500);
		// The incident with severity -1 draws no icon, so base map shows where it would be.
		assertColor(BASE_MAP, pixel(map, hidden.getX(), hidden.getY() - 5));
	}

	@Test
	public void appTileLayerIsDrawnShownHiddenAndDestroyed() throws Exception {
		MapView map = show(config());
		// The full zoom range means the layer draws at the starting zoom of 12.
		MapLayer layer = addAppLayer(map, MapView.MIN_ZOOM_LEVEL, MapView.MAX_ZOOM_LEVEL);
		settle();
		assertColor(APP_TILE, pixel(map, 10, 10));
		assertTrue(map.isLayerVisible(layer));

		// showLayer returns true here when the visibility changes.
		assertTrue(map.showLayer(layer, false));
		settle();
		assertFalse(map.isLayerVisible(layer));
		assertColor(BASE_MAP, pixel(map, 10, 10));
		map.showLayer(layer, true);
		settle();
		assertColor(APP_TILE, pixel(map, 10, 10));
		// Destroying returns true the first time and false for a layer already destroyed.
		assertTrue(map.destroyLayer(layer));
		settle();
		assertColor(BASE_MAP, pixel(map, 10, 10));
		assertFalse(map.isLayerVisible(layer));
		assertFalse(map.destroyLayer(layer));
	}

	@Test
	public void appPOILayerHandsEachTileToTheExtractionCallback() throws Exception {
		MapView map = show(config());
		// Two POIs: the first lies inside the layer's box, the second well south of it.
		Files.write(new File(mDir, "pois").toPath(), "33.6700,-117.8000\n33.6000,-117.8000\n".getBytes());
		// Parses one lat,lon pair per line, adds a pin to the layer for each and logs whether
		// addPin returned a non-negative ID; the point outside the box is expected to be refused.
		MapView.POIExtractionCallbackListener extract = (mv, layer, data) -> {
			for (String line : new String(data).split("\n")) {
				String[] latLon = line.split(",");
				MapLocation at = new MapLocation();
				at.setLatLon(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
				mLog.add(line + " " + (mv.addPin(layer, new Pin(3, new Place("", at)), false, false) >= 0));
			}
		};
		// the box holds the first POI, well inside one tile
		BoundingBox box = new BoundingBox(new Coordinates(33.68, -117.81), new Coordinates(33.66, -117.79));
		// The tile callback returns the user data unchanged, so $user becomes pois and every
		// requested tile reads that one file.
		POILayer layer = map.addPOILayer("file:" + mDir + "/$user", box, -1, -2, 4, 0, extract,
				(mv, l, x, y, z, q, size, data) -> (String) data, "pois");
		settle();
		assertEquals("[33.6700,-117.8000 true, 33.6000,-117.8000 false]", mLog.toString());
		// Only the POI inside the box became a pin.
		assertEquals(1, map.getPinCount(layer));
		Point pin = xy(map, 33.67, -117.80);
		assertColor(SEVERE, pixel(map, pin.getX(), pin.getY() - 10)); // the red pin

		map.showLayer(layer, false);
		settle();
		assertFalse(map.isLayerVisible(layer));
		assertColor(BASE_MAP, pixel(map, pin.getX(), pin.getY() - 10));
		assertTrue(map.destroyLayer(layer));
		// Destroying the layer removes its pins too.
		assertEquals(0, map.getPinCount(layer));
	}

	@Test
	public void appPOILayerTakesPinsFromItsTilesAndRefreshesThem() throws Exception {
		MapView map = show(config());
		MapView.POIExtractionCallbackListener extract = (mv, layer, data) -> {
			if (data.length > 0) {
				String[] latLon = new String(data).split(",");
				MapLocation at = new MapLocation();
				at.setLatLon(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
				mv.addPin(layer, new Pin(3, new Place("", at)), false, false);
			}
		};
		// Records each requested tile's x, y, z and size so the test can build that same tile by
		// hand.
		List<int[]> tiles = new ArrayList<int[]>();
		BoundingBox box = new BoundingBox(new Coordinates(33.68, -117.81), new Coordinates(33.66, -117.79));
		// asks for the one tile that holds the box; there is no POI file yet
		POILayer layer = map.addPOILayer("file:" + mDir + "/$user", box, -1, -2, 4, 0, extract,
				(mv, l, x, y, z, q, size, data) -> {
					tiles.add(new int[] { x, y, z, size });
					return (String) data;
				}, "pois");
		TileMapControl control = map.getTileMapView().getTileMapControl();
		// The internal control gives the pin layer behind the POI layer and, through it, the tile
		// layer that turns tile data into pins.
		PinLayer pinLayer = control.getPinLayerManager().getPinLayerFromPOILayer(layer);
		POITileLayer tileLayer = pinLayer.getPOITileLayer();

		// before that tile comes, the tile arrives with a type string equal to, not the same as, the layer's
		int[] t = tiles.get(0);
		// The tile takes the coordinates and size of the tile the layer asked for; the remaining
		// arguments are passed as they stand.
		MapTile tile = new MapTile(t[0], t[1], t[2], new String("auto_pin"), 0, t[3], "192", "png", false);
		// The source information ties the tile to this pin layer's custom source.
		tile.setMapTileSourceInformation(pinLayer.getCustomTileSource());
		// The bytes are the POI text that reaches the extraction callback, which adds one pin.
		tileLayer.drawTile(null, null, new MapTileInformation(tile, "33.6700,-117.8000".getBytes()));
		settle();
		assertEquals(1, map.getPinCount(layer));

		// the POIs change; a refresh, as the update timer makes it, brings the new POI in place of the old
		Files.write(new File(mDir, "pois").toPath(), "33.6650,-117.7950".getBytes());
		// Marks the tile layer for an update; the fetch-pending flag and internalUpdate then fetch
		// its tiles again, reading the rewritten file.
		tileLayer.prepareUpdate();
		control.setFetchPending(true);
		control.internalUpdate(false);
		settle();
		// Still one pin: the refreshed tile's POI replaced the old one rather than joining it.
		assertEquals(1, map.getPinCount(layer));
		// getNextPin with -1 gives the first pin ID in the layer, here the only pin.
		assertEquals(33.665, map.getPin(map.getNextPin(layer, -1)).getPlace().getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void appLayerIsDrawnOnlyWithinItsZoomRange() throws Exception {
		MapView map = show(config());
		// The range 13 to 14 excludes the starting zoom of 12, so nothing is drawn at first.
		addAppLayer(map, 13, 14);
		settle();
		assertColor(BASE_MAP, pixel(map, 10, 10));
		for (int zoom : new int[] { 13, 14 }) {
			map.setZoomLevel(zoom, false);
			settle();
			assertColor(APP_TILE, pixel(map, 10, 10));
		}
		// Zoom 15 is above the range, so the app tile disappears again.
		map.setZoomLevel(15, false);
		settle();
		assertColor(BASE_MAP, pixel(map, 10, 10));
	}

	@Test
	public void layerConfigCloneKeepsTheCacheFlagAndNeedsNoRectangle() {
		TileLayerConfig config = new TileLayerConfig();
		config.setCacheTile(true);
		// The clone is cast back because makeClone returns a wider type; the cache flag survives
		// though no rectangle was set.
		assertTrue(((TileLayerConfig) config.makeClone()).canCacheTile());
	}

	@Test
	public void appPOILayerIsFetchedOnlyWithinItsZoomRange() throws Exception {
		MapView map = show(config());
		List<Integer> fetched = new ArrayList<Integer>();
		BoundingBox box = new BoundingBox(new Coordinates(33.70, -117.84), new Coordinates(33.67, -117.81));
		// The extraction callback does nothing; the tile callback only records the zoom it is
		// asked for.
		map.addPOILayer("file:" + mDir + "/$user", box, 13, 13, 4, 0, (mv, layer, data) -> { },
				(mv, l, x, y, z, q, size, data) -> {
					fetched.add(z);
					return (String) data;
				}, "pois");
		settle();
		// At the starting zoom of 12, outside 13 to 13, no tile was requested.
		assertEquals("[]", fetched.toString());
		map.setZoomLevel(13, false);
		settle();
		assertFalse(fetched.isEmpty());
	}

	@Test
	public void appLayerUrlTemplatesAreChecked() throws Exception {
		MapView map = show(config());
		MapView.POIExtractionCallbackListener extract = (mv, layer, data) -> { };
		// Each call must throw IllegalArgumentException: a map template without $sz, a $user
		// template with no tile callback, a POI layer using $user with no tile callback, and a POI
		// layer with no extraction callback.
		Runnable[] refused = { () -> map.addMapLayer("file:/t/$x-$y-$z", null, -1, -2, 1, 0, null, null), // no $sz
				() -> map.addMapLayer("file:/t/$sz-$user", null, -1, -2, 1, 0, null, null), // no $user callback
				() -> map.addPOILayer("file:/t/$user", null, -1, -2, 4, 0, extract, null, null),
				() -> map.addPOILayer("file:/t/p", null, -1, -2, 4, 0, null, null, null) }; // no extraction callback
		for (Runnable add : refused) {
			try {
				add.run();
				// Reaching fail means the layer was accepted.
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		MapConfiguration force256 = config();
		force256.setForce256(true);
		// With force256 set, the same template without $sz is accepted and a layer comes back.
		assertTrue(show(force256).addMapLayer("file:/t/$x-$y-$z", null, -1, -2, 1, 0, null, null) != null);
	}

	/** Pin events an incident test does not care about. */
	private abstract static class PinEvents implements MapView.OnPinEventListener {
		/**
		 * Default answers of false, null or nothing, so a test overrides only the callback it
		 * checks.
		 */
		public boolean onPinDrop(MapView mv, int x, int y) { return false; }
		public void onPinDropped(MapView mv, int pinID) { }
		public void onPinSelected(MapView mv, int pinID) { }
		public boolean onPinTouched(MapView mv, int pinID, boolean inBubble) { return false; }
		public boolean onPinDragRequest(MapView mv, int pinID) { return false; }
		public boolean onPinDragEnd(MapView mv, int pinID, Coordinates moveTo) { return false; }
		public Rectangle onPinBubbleGetRectangle(MapView mv, int pinID, int x, int y) { return null; }
		public void onPinBubbleDraw(MapView mv, Canvas canvas, int pinID, int x, int y) { }
	}
}
