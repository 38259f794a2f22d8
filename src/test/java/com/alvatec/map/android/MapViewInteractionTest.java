/*
 * Robolectric tests of MapView's user-facing behaviour. They cover URL round trips of centre,
 * zoom, view type and pins, snapshots of map regions, key, trackball and touch input, the paint,
 * resize and touch listeners, and replacing a map's configuration. The test object is itself every
 * listener: each callback appends a tag to mCalls, and key callbacks return mTakeKeys, so a test
 * can switch from watching keys to taking them. copy shows a second map in the same activity and
 * loads the first map's URL into it, so the asserts read only restored state.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewInteractionTest extends MapTestSupport implements MapView.OnKeyEventListener,
		MapView.OnMapPaintListener, MapView.OnMapResizeListener, View.OnTouchListener {
	/**
	 * Listener calls in order, as "dirDown 22", "up 44", "paint", "resize 200x300", "touch 0" and
	 * so on.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	/** Whether the test, as key listener, takes the keys from the map. */
	private boolean mTakeKeys;

	private MapView show(double lat, double lon, int zoom) throws InterruptedException {
		return show(config(lat, lon, zoom));
	}

	private static Pin pin(int type, String name, double lat, double lon) {
		MapLocation l = new MapLocation();
		l.setLatLon(lat, lon);
		return new Pin(type, new Place(name, l));
	}

	/** Pins of the default layer, in pin order. */
	private static List<Pin> pins(MapView map) {
		List<Pin> out = new ArrayList<Pin>();
		// Follows the chain from -1 until it returns -1; the bound of getPinCount also ends the
		// walk if the chain never reaches -1.
		for (int id = map.getNextPin(-1); id != -1 && out.size() < map.getPinCount(); id = map.getNextPin(id)) {
			out.add(map.getPin(id));
		}
		return out;
	}

	/** A fresh map elsewhere, restored from the map's URL. */
	private MapView copy(MapView map) throws InterruptedException {
		// Starts at another centre and zoom (40, -74 at 8), so matching values can only have come
		// from the URL.
		MapView copy = show(40, -74, 8);
		copy.mapFromURL(map.mapToURL());
		settle();
		return copy;
	}

	@Test
	public void mapUrlRestoresCentreZoomViewTypeAndPins() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		map.setMapViewType(MapView.VIEW_HYBRID);
		// Pins of types 1 and 2 both come back through the URL, whereas the later test with types
		// 3 and 4 gets back only the selected pin.
		map.addPin(pin(1, "Campus Pizza", 33.6490, -117.8405), false, false);
		map.addPin(pin(2, "Spectrum Pizza", 33.6505, -117.7440), false, false);

		MapView copy = copy(map);
		assertEquals(33.6846, copy.getMapCenter().getLatitude(), 1e-5);
		assertEquals(-117.8265, copy.getMapCenter().getLongitude(), 1e-5);
		assertEquals(12, copy.getZoomLevel());
		assertEquals(MapView.VIEW_HYBRID, copy.getMapViewType());
		List<Pin> pins = pins(copy);
		assertEquals(2, pins.size());
		assertEquals("Campus Pizza", pins.get(0).getTitle());
		assertEquals(2, pins.get(1).getPinType());
		assertEquals(-117.7440, pins.get(1).getPlace().getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void pinTitlesWithUrlCharactersSurviveTheUrl() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		// Title and subtitle carry a space, "&", "=", "%", "?", "#" and a non-ASCII letter, so the
		// URL must escape them and decode them back exactly, the place name included.
		Pin pin = pin(3, "Fish & Chips = 100% Café?", 33.66, -117.83);
		pin.setSubTitle("1 Main St, Irvine #2");
		map.addPin(pin, true, false);
		assertFalse(map.mapToURL().contains(" "));

		Pin back = pins(copy(map)).get(0);
		assertEquals("Fish & Chips = 100% Café?", back.getTitle());
		assertEquals("1 Main St, Irvine #2", back.getSubTitle());
		assertEquals("Fish & Chips = 100% Café?", back.getPlace().getName());
		assertEquals(3, back.getPinType());
	}

	@Test
	public void twoPinsThatAreNoStartEndPairKeepOnlyTheSelectedOne() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		map.addPin(pin(3, "A", 33.66, -117.83), false, false);
		// Only B is passed as selected, and only B is left after the round trip.
		map.addPin(pin(4, "B", 33.67, -117.84), true, false);

		List<Pin> pins = pins(copy(map));
		assertEquals(1, pins.size());
		assertEquals("B", pins.get(0).getTitle());
	}

	@Test
	public void snapshotsCopyPartsOfTheMap() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		// In a 300x400 view the centre is (150, 200); drawing here also fills the shared bitmap
		// before isImageReady is asked.
		int dot = pixel(map, 150, 200); // the location dot is at the centre
		assertTrue(map.isImageReady(0, 0, 300, 400));

		// The region starts at (140, 190), so its pixel (10, 10) is the map's (150, 200), the
		// location dot.
		Bitmap image = map.createImage(140, 190, 20, 30);
		assertEquals(20 * 30, image.getWidth() * image.getHeight());
		assertColor(dot, image.getPixel(10, 10));
		Bitmap out = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		assertTrue(map.getImage(140, 190, 20, 30, out));
		assertColor(dot, out.getPixel(10, 10));
		// With no target bitmap, getImage returns false.
		assertFalse(map.getImage(0, 0, 20, 30, null));

		map.destroyImage(image);
		assertTrue(image.isRecycled());
	}

	private static void key(MapView map, int code) {
		// A press is sent as down then up; the key listener sees each event before the map acts on
		// it.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keysAndTrackballPanZoomAndSelectPins() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		map.setOnKeyEventListener(this);
		int a = map.addPin(pin(3, "A", 33.66, -117.83), false, false);
		int b = map.addPin(pin(4, "B", 33.67, -117.84), true, false);

		// the D-pad pans by 5% of the view (15 pixels), a trackball step by 50 pixels
		double lon = map.convertMapXYToCoordinates(new Point(165, 200)).getLongitude();
		// The expected longitude was read at x = 150 + 15, the point that one right press brings
		// to the centre.
		key(map, KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(lon, map.getMapCenter().getLongitude(), 1e-5);
		lon = map.convertMapXYToCoordinates(new Point(200, 200)).getLongitude();
		long t = SystemClock.uptimeMillis();
		// One trackball step right (x = 1) must move the centre to what was at x = 150 + 50.
		map.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 0, 0));
		settle();
		assertEquals(lon, map.getMapCenter().getLongitude(), 1e-5);

		// P zooms in by one and Q out by one: 12 goes to 13, and two Qs bring it to 11.
		key(map, KeyEvent.KEYCODE_P);
		settle();
		assertEquals(13, map.getZoomLevel());
		key(map, KeyEvent.KEYCODE_Q);
		key(map, KeyEvent.KEYCODE_Q);
		settle();
		assertEquals(11, map.getZoomLevel());
		// Digit 1 selects the first pin added and digit 3 the second, without settling.
		key(map, KeyEvent.KEYCODE_1);
		assertEquals(a, map.getSelectedPin());
		key(map, KeyEvent.KEYCODE_3);
		assertEquals(b, map.getSelectedPin());
		// the listener saw them all (22: D-pad right, 44: p)
		assertEquals("[dirDown 22, dirUp 22, down 44, up 44]", mCalls.subList(0, 4).toString());
		// There are twelve calls from six presses, two each: the D-pad press shows up only as
		// dirDown/dirUp, then P, Q, Q, 1 and 3 as down/up; the trackball adds none.
		assertEquals(12, mCalls.size());

		// keys the listener takes do not reach the map
		mTakeKeys = true;
		double lat = map.getMapCenter().getLatitude();
		key(map, KeyEvent.KEYCODE_P);
		key(map, KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertEquals(11, map.getZoomLevel());
		assertEquals(lat, map.getMapCenter().getLatitude(), 1e-9);
	}

	@Test
	public void paintResizeAndTouchListenersAreCalled() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		map.setOnMapResizeListener(this);
		map.setOnMapPaintListener(this);
		map.setOnTouchListener(this);
		// Shrinking the layout to 200x300 fires the resize listener, the draw fires the paint
		// listener, and the touch reaches the touch listener.
		map.setLayoutParams(new FrameLayout.LayoutParams(200, 300));
		settle();
		pixel(map, 0, 0);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));

		assertTrue(mCalls.toString(), mCalls.contains("resize 200x300"));
		assertTrue(mCalls.contains("paint"));
		assertTrue(mCalls.contains("touch " + MotionEvent.ACTION_DOWN));
	}

	@Test
	public void secondConfigurationReplacesTheMap() throws Exception {
		MapView map = show(33.6846, -117.8265, 12);
		// The tile view child is kept to check that the second configuration reuses it. allLayers
		// is fetched once before the swap, so the final count must come from the replacing map's
		// layers object.
		View tiles = map.getChildAt(0);
		map.allLayers();
		MapConfiguration second = config(40.7128, -74.0060, 9);
		second.setViewType(MapView.VIEW_SATELLITE);
		// Set, settle, draw, settle: the same steps show uses, so the new map claims the shared
		// bitmap and loads its tiles.
		map.setConfiguration(second);
		settle();
		pixel(map, 0, 0);
		settle();

		assertSame(tiles, map.getChildAt(0));
		assertEquals(40.7128, map.getMapCenter().getLatitude(), 1e-6);
		assertEquals(9, map.getZoomLevel());
		assertEquals(MapView.VIEW_SATELLITE, map.getMapViewType());
		assertColor(SATELLITE, pixel(map, 10, 10));
		// the new map's all-layers object counts its pins
		map.addPin(pin(3, "A", 40.71, -74.0), false, false);
		assertEquals(1, map.getPinCount(map.allLayers()));
	}

	/**
	 * Logs the callback and returns mTakeKeys; returning true tells the map that the listener has
	 * handled the key.
	 */
	private boolean seen(String what, int keyCode) {
		mCalls.add(what + keyCode);
		return mTakeKeys;
	}

	public boolean onKeyDown(MapView mv, int k, KeyEvent e) { return seen("down ", k); }
	public boolean onKeyUp(MapView mv, int k, KeyEvent e) { return seen("up ", k); }
	public boolean onKeyMultiple(MapView mv, int k, int n, KeyEvent e) { return seen("multiple ", k); }
	public boolean onKeyLongPress(MapView mv, int k, KeyEvent e) { return seen("long ", k); }
	public boolean onKeyPreIme(MapView mv, int k, KeyEvent e) { return seen("preIme ", k); }
	public boolean onKeyShortcut(MapView mv, int k, KeyEvent e) { return seen("shortcut ", k); }
	public boolean onKeyDirectionalDown(MapView mv, int k) { return seen("dirDown ", k); }
	public boolean onKeyDirectionalUp(MapView mv, int k) { return seen("dirUp ", k); }
	public boolean onKeyDirectionalLongPress(MapView mv, int k) { return seen("dirLong ", k); }
	/**
	 * List.add on an ArrayList returns true, so paint and resize report as handled; onTouch
	 * negates that to false, so the touch is not consumed.
	 */
	public boolean onMapPaint(MapView mv, Canvas canvas) { return mCalls.add("paint"); }
	public boolean onMapResize(MapView mv, int w, int h) { return mCalls.add("resize " + w + "x" + h); }
	public boolean onTouch(View v, MotionEvent e) { return !mCalls.add("touch " + e.getAction()); }
}
