/*
 * Robolectric tests of MapView's view state: centring and zooming with and without animation,
 * fitting a bounding box, maps built from a URL or a configuration, layout, dragging, zoom
 * buttons, view types, zoom limits, world size and conversion between points and coordinates. The
 * overridden show adds a centre-and-zoom listener that records each change in mChanges. assertAt
 * checks both the map's own state and that the last recorded change matches it and is not
 * animating. Sampled pixel colours are compared with the tile colours to tell which tile set is
 * drawn.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Point;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.internal.tilemap.MapProperties;
import com.navbuilder.nb.maptile.MapTileSourceInformation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest extends MapTestSupport {
	private static final double EPS = 1e-6;

	/**
	 * Each entry is {lat, lon, 1 if animating else 0}.
	 */
	private final List<double[]> mChanges = new ArrayList<double[]>();

	@Override
	MapView show(MapConfiguration config) throws InterruptedException {
		MapView map = super.show(config);
		// Installed only after show has settled the map, so mChanges holds the changes the test
		// itself makes.
		map.setOnMapCenterAndZoomChangeListener(new MapView.OnMapCenterAndZoomChangeListener() {
			public boolean onMapCenterAndZoomChange(MapView mv, double lat, double lon, double zoom,
					boolean animate, boolean byUser) {
				mChanges.add(new double[] { lat, lon, animate ? 1 : 0 });
				return true;
			}
		});
		return map;
	}

	private void assertAt(MapView map, double lat, double lon, int zoom) {
		assertEquals(lat, map.getMapCenter().getLatitude(), EPS);
		assertEquals(lon, map.getMapCenter().getLongitude(), EPS);
		assertEquals(zoom, map.getZoomLevel());
		// Throws if no change was recorded, so every assertAt must follow a move that called the
		// listener.
		double[] last = mChanges.get(mChanges.size() - 1);
		assertEquals(lat, last[0], EPS);
		assertEquals(lon, last[1], EPS);
		assertEquals("the last change is not animating", 0, last[2], 0);
	}

	@Test
	public void showsTheBaseMapAtTheConfiguredCentreAndZoom() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));

		assertColor(BASE_MAP, pixel(map, 10, 10));
		assertColor(BASE_MAP, pixel(map, 290, 250));
		assertEquals(33.6846, map.getMapCenter().getLatitude(), EPS);
		assertEquals(-117.8265, map.getMapCenter().getLongitude(), EPS);
		assertEquals(12, map.getZoomLevel());
		assertEquals(MapView.VIEW_MAP, map.getMapViewType());
	}

	@Test
	public void centresAndZoomsWithAndWithoutAnimation() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		for (boolean animate : new boolean[] { false, true }) {
			// The animated pass aims 0.01 degrees away from the plain pass, so a position left
			// over from the first pass cannot satisfy the second.
			double d = animate ? 0.01 : 0;
			map.setMapCenter(new Coordinates(33.70 + d, -117.80 + d), animate);
			settle();
			assertAt(map, 33.70 + d, -117.80 + d, 12);

			assertTrue(map.setZoomLevel(animate ? 14 : 13, animate));
			settle();
			assertEquals(animate ? 14 : 13, map.getZoomLevel());

			map.setCenterAndZoomLevel(new Coordinates(33.66 + d, -117.83 + d), animate ? 11 : 10, animate);
			settle();
			assertAt(map, 33.66 + d, -117.83 + d, animate ? 11 : 10);

			// the box's centre in Mercator is the new centre, at the closest zoom that shows the box
			Coordinates[] box = { new Coordinates(33.70, -117.85 - d), new Coordinates(33.65, -117.75 + d) };
			// The longitudes are symmetric about -117.80 in both passes, so that centre is exact.
			// The Mercator midpoint of 33.65 and 33.70 is only near 33.675, hence the looser
			// tolerance. The animated box is 0.12 degrees wide instead of 0.10 and fits only at
			// zoom 11, and both corners must land inside the 300x400 view.
			map.zoomToBoundingBox(box[0], box[1], animate);
			settle();
			assertEquals(-117.80, map.getMapCenter().getLongitude(), EPS);
			assertEquals(33.675, map.getMapCenter().getLatitude(), 1e-3);
			assertEquals(animate ? 11 : 12, map.getZoomLevel());
			for (Coordinates corner : box) {
				Point p = map.convertCoordindatesToMapXY(corner);
				assertTrue(p.getX() >= 0 && p.getX() <= 300 && p.getY() >= 0 && p.getY() <= 400);
			}
		}
	}

	@Test
	public void animatedPanIsAnimatingUntilItEnds() throws Exception {
		MapView map = show(config(41.90, -87.65, 12));
		map.setMapCenter(new Coordinates(41.87, -87.62), true);
		// Right after the call the centre has not moved and the map reports animating; settle runs
		// the animation to its end.
		assertEquals(41.90, map.getMapCenter().getLatitude(), EPS); // the pan runs on the view's animation
		assertTrue(map.isAnimating());
		settle();
		assertFalse(map.isAnimating());
		assertAt(map, 41.87, -87.62, 12);
	}

	@Test
	public void mapsMadeWithAUrlOrAConfigurationShowIt() throws Exception {
		MapConfiguration satellite = config(40.7128, -74.006, 9);
		satellite.setViewType(MapView.VIEW_SATELLITE);
		String url = show(satellite).mapToURL();
		// a map needs a configuration to show anything: the URL's map replaces the configured one
		MapView fromUrl = show(mActivity, new MapView(mActivity, url), config(33.6846, -117.8265, 12));
		assertEquals(40.7128, fromUrl.getMapCenter().getLatitude(), EPS);
		assertEquals(-74.006, fromUrl.getMapCenter().getLongitude(), EPS);
		assertEquals(9, fromUrl.getZoomLevel());
		assertEquals(MapView.VIEW_SATELLITE, fromUrl.getMapViewType());

		// Built with its configuration in the constructor and attached directly, without show's
		// extra draw.
		MapView fromConfig = new MapView(mActivity, config(41.90, -87.65, 11));
		mActivity.setContentView(fromConfig, new FrameLayout.LayoutParams(300, 400));
		settle();
		assertEquals(41.90, fromConfig.getMapCenter().getLatitude(), EPS);
		assertEquals(11, fromConfig.getZoomLevel());
	}

	@Test
	public void wrapContentMapTakesTheRoomItIsGiven() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		// With WRAP_CONTENT on both axes the map must take exactly its parent's width and height.
		map.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		settle();
		View parent = (View) map.getParent();
		assertTrue(parent.getWidth() > 0 && parent.getHeight() > 0);
		assertEquals(parent.getWidth(), map.getWidth());
		assertEquals(parent.getHeight(), map.getHeight());
	}

	@Test
	public void farAnimatedPanJumpsAtOnce() throws Exception {
		MapView map = show(config(41.90, -87.65, 16));
		// 65544 pixels east: too far to animate, though the square of 65544 overflows an int
		double lon = -87.65 + 65544.0 * 360 / map.getWorldMapSize();
		map.setMapCenter(new Coordinates(41.90, lon), true);
		// No settle runs here: the jump must already be done and no animation running.
		assertFalse(map.isAnimating());
		assertAt(map, 41.90, lon, 16);
	}

	@Test
	public void dragPansTheMap() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		// The target is the point 40 right of and 40 below the view centre (150, 200).
		Coordinates target = map.convertMapXYToCoordinates(new Point(150 + 40, 200 + 40));

		long t = SystemClock.uptimeMillis();
		// The finger goes from (200, 300) to (160, 260) in four 10-pixel steps, i.e. 40 left and
		// 40 up, which pulls the target point into the centre.
		map.getTileMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		for (int i = 1; i <= 4; i++) {
			map.getTileMapView().dispatchTouchEvent(
					MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 200 - 10 * i, 300 - 10 * i, 0));
		}
		map.getTileMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 160, 260, 0));
		settle();

		// the point that was 40 right of and 40 below the centre is under the centre now
		assertEquals(target.getLatitude(), map.getMapCenter().getLatitude(), 1e-5);
		assertEquals(target.getLongitude(), map.getMapCenter().getLongitude(), 1e-5);
	}

	@Test
	public void zoomButtonsZoomAndDisableAtTheLimits() throws Exception {
		MapConfiguration config = config(33.6846, -117.8265, 12);
		config.setZoomButtons(true);
		MapView map = show(config);
		// ButtonsLayer adds zoom out, then zoom in, after the tile map view
		MapButton zoomOut = (MapButton) map.getChildAt(1);
		MapButton zoomIn = (MapButton) map.getChildAt(2);
		assertTrue(zoomIn.isShown() && zoomOut.isShown());

		zoomIn.performClick();
		settle();
		assertEquals(13, map.getZoomLevel());
		zoomOut.performClick();
		zoomOut.performClick();
		settle();
		assertEquals(11, map.getZoomLevel());

		// The button states must follow straight away, without a settle, when the zoom reaches
		// either limit.
		map.setZoomLevel(map.getMaximumZoomLevel(), false);
		assertFalse(zoomIn.isEnabled());
		assertTrue(zoomOut.isEnabled());
		map.setZoomLevel(map.getMinimumZoomLevel(), false);
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());
	}

	@Test
	public void viewTypeSwitchesTheTiles() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));

		assertTrue(map.setMapViewType(MapView.VIEW_SATELLITE));
		settle();
		assertEquals(MapView.VIEW_SATELLITE, map.getMapViewType());
		assertColor(SATELLITE, pixel(map, 10, 10));
		assertTrue(map.setMapViewType(MapView.VIEW_HYBRID));
		settle();
		assertEquals(MapView.VIEW_HYBRID, map.getMapViewType());
		assertColor(HYBRID, pixel(map, 10, 10));
		assertTrue(map.setMapViewType(MapView.VIEW_MAP));
		settle();
		assertColor(BASE_MAP, pixel(map, 10, 10));
		// Type 3 is refused, and the view type stays VIEW_MAP.
		assertFalse(map.setMapViewType(3));
		assertEquals(MapView.VIEW_MAP, map.getMapViewType());
	}

	@Test
	public void configuredViewTypeIsTheStartingOne() throws Exception {
		MapConfiguration config = config(33.6846, -117.8265, 12);
		config.setViewType(MapView.VIEW_SATELLITE);
		MapView map = show(config);

		assertEquals(MapView.VIEW_SATELLITE, map.getMapViewType());
		assertColor(SATELLITE, pixel(map, 10, 10));
	}

	@Test
	public void zoomLevelsOutOfRangeAreRefusedOrClamped() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		int min = map.getMinimumZoomLevel();
		int max = map.getMaximumZoomLevel();
		assertTrue(min < max);

		// setZoomLevel refuses an out-of-range level and leaves the zoom at 12, with or without
		// animation, whereas setCenterAndZoomLevel clamps: min - 5 becomes min and max + 5 becomes
		// max.
		assertFalse(map.setZoomLevel(max + 1, false));
		assertFalse(map.setZoomLevel(min - 1, true));
		assertEquals(12, map.getZoomLevel());
		assertTrue(map.setZoomLevel(max, false));
		assertEquals(max, map.getZoomLevel());

		map.setCenterAndZoomLevel(new Coordinates(33.7, -117.8), min - 5, false);
		assertEquals(min, map.getZoomLevel());
		map.setCenterAndZoomLevel(new Coordinates(33.6, -117.9), max + 5, false);
		assertEquals(max, map.getZoomLevel());
	}

	@Test
	public void unitZoomLevelsAreTheZoomOf256PixelTiles() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		for (int zoom : new int[] { map.getMinimumZoomLevel(), 7, map.getMaximumZoomLevel() }) {
			map.setZoomLevel(zoom, false);
			// For example, zoom 7 gives 256 << 7 = 32768 pixels.
			assertEquals(256 << zoom, map.getWorldMapSize());
		}
	}

	@Test
	public void tileSourceOf64PixelTilesIsStoredAsIs() {
		MapProperties properties = new MapProperties((NBIContextImpl) mContext.getInternalObject());
		// The last argument is the tile size, 64, and it must come back unchanged from the saved
		// properties.
		properties.saveMapTileSourceInformation(MapProperties.MTSI_ROAD, new MapTileSourceInformation(
				MapProperties.MTSI_ROAD, "standin://base_map", "png", "", "", true, 3, 21, 0, "", "", 64));
		assertEquals(64, properties.getMapTileSourceInformation(MapProperties.MTSI_ROAD).getTileSize());
	}

	@Test
	public void convertsBetweenScreenPointsAndCoordinates() throws Exception {
		// At zoom 3 the world is 256 << 3 = 2048 pixels, so 360 / 8 = 45 degrees of longitude span
		// 256 pixels, and (0, 0) sits at the view centre (150, 200).
		MapView map = show(config(0, 0, 3));

		Point centre = map.convertCoordindatesToMapXY(new Coordinates(0, 0));
		assertEquals(150, centre.getX());
		assertEquals(200, centre.getY());
		// at zoom 3 the world is 2048 pixels wide: 45 degrees of longitude are 256 pixels
		Point east = map.convertCoordindatesToMapXY(new Coordinates(0, 45));
		assertEquals(150 + 256, east.getX());
		assertEquals(200, east.getY());
		Coordinates back = map.convertMapXYToCoordinates(new Point(150 + 256, 200));
		assertEquals(45, back.getLongitude(), 1e-9);
		assertEquals(0, back.getLatitude(), 1e-9);
		// north is up, and the Mercator projection stretches latitudes away from the equator
		Point north = map.convertCoordindatesToMapXY(new Coordinates(45, 0));
		// Mercator puts 45 degrees at ln(tan(67.5°)) ≈ 0.8814 radians; 0.8814 × 2048 / (2π) ≈ 287
		// pixels above the equator, and converting back within 0.1 degree allows for whole-pixel
		// rounding.
		assertEquals(200 - 287, north.getY(), 1);
		assertEquals(45, map.convertMapXYToCoordinates(north).getLatitude(), 0.1);
	}
}
