package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewInteractionTest extends MapTestSupport {
	private final List<String> mCalls = new ArrayList<String>();

	private static Pin pin(int type, String name, double lat, double lon) {
		MapLocation l = new MapLocation();
		l.setLatLon(lat, lon);
		return new Pin(type, new Place(name, l));
	}

	/** Pins of the default layer, in pin order. */
	private static List<Pin> pins(MapView map) {
		List<Pin> out = new ArrayList<Pin>();
		for (int id = map.getNextPin(-1); id != -1 && out.size() < map.getPinCount(); id = map.getNextPin(id)) {
			out.add(map.getPin(id));
		}
		return out;
	}

	@Test
	public void mapUrlRestoresCentreZoomViewTypeAndPins() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		map.setMapViewType(MapView.VIEW_HYBRID);
		map.addPin(pin(1, "Campus Pizza", 33.6490, -117.8405), false, false);
		map.addPin(pin(2, "Spectrum Pizza", 33.6505, -117.7440), false, false);
		String url = map.mapToURL();

		MapView copy = show(config(40, -74, 8));
		copy.mapFromURL(url);
		settle();
		assertEquals(33.6846, copy.getMapCenter().getLatitude(), 1e-5);
		assertEquals(-117.8265, copy.getMapCenter().getLongitude(), 1e-5);
		assertEquals(12, copy.getZoomLevel());
		assertEquals(MapView.VIEW_HYBRID, copy.getMapViewType());
		List<Pin> pins = pins(copy);
		assertEquals(2, pins.size());
		assertEquals("Campus Pizza", pins.get(0).getTitle());
		assertEquals(2, pins.get(1).getPinType());
		assertEquals("Spectrum Pizza", pins.get(1).getPlace().getName());
		assertEquals(-117.7440, pins.get(1).getPlace().getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void pinTitlesWithUrlCharactersSurviveTheUrl() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		Pin pin = pin(3, "Fish & Chips = 100% Café?", 33.66, -117.83);
		pin.setSubTitle("1 Main St, Irvine #2");
		map.addPin(pin, true, false);
		String url = map.mapToURL();
		assertFalse(url.contains(" "));

		MapView copy = show(config(40, -74, 8));
		copy.mapFromURL(url);
		Pin back = pins(copy).get(0);
		assertEquals("Fish & Chips = 100% Café?", back.getTitle());
		assertEquals("1 Main St, Irvine #2", back.getSubTitle());
		assertEquals(3, back.getPinType());
		assertEquals("Fish & Chips = 100% Café?", back.getPlace().getName());
		assertEquals(33.66, back.getPlace().getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void twoPinsThatAreNoStartEndPairKeepOnlyTheSelectedOne() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		map.addPin(pin(3, "A", 33.66, -117.83), false, false);
		map.addPin(pin(4, "B", 33.67, -117.84), true, false);

		MapView copy = show(config(40, -74, 8));
		copy.mapFromURL(map.mapToURL());
		List<Pin> pins = pins(copy);
		assertEquals(1, pins.size());
		assertEquals("B", pins.get(0).getTitle());
	}

	@Test
	public void snapshotsCopyPartsOfTheMap() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		// the location dot sits at the centre (150, 200)
		int centre = pixel(map, 150, 200);
		assertTrue(map.isImageReady(0, 0, 300, 400));

		Bitmap image = map.createImage(140, 190, 20, 30);
		assertEquals(20, image.getWidth());
		assertEquals(30, image.getHeight());
		assertColor(centre, image.getPixel(10, 10));
		assertColor(BASE_MAP, image.getPixel(0, 29));

		Bitmap out = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		assertTrue(map.getImage(140, 190, 20, 30, out));
		assertColor(centre, out.getPixel(10, 10));
		assertFalse(map.getImage(0, 0, 20, 30, null));

		map.destroyImage(image);
		assertTrue(image.isRecycled());
	}

	private static void key(MapView map, int code) {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keysAndTrackballPanZoomAndSelectPins() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		map.setOnKeyEventListener(new KeyRecorder());
		int a = map.addPin(pin(3, "A", 33.66, -117.83), false, false);
		int b = map.addPin(pin(4, "B", 33.67, -117.84), true, false);

		// the D-pad pans by 5% of the view: 15 pixels to the right
		double lon = map.convertMapXYToCoordinates(new com.alvatec.common.data.Point(165, 200)).getLongitude();
		key(map, KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(lon, map.getMapCenter().getLongitude(), 1e-5);
		// a trackball step pans by 50 pixels
		lon = map.convertMapXYToCoordinates(new com.alvatec.common.data.Point(200, 200)).getLongitude();
		long t = SystemClock.uptimeMillis();
		map.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 0, 0));
		settle();
		assertEquals(lon, map.getMapCenter().getLongitude(), 1e-5);

		key(map, KeyEvent.KEYCODE_P);
		settle();
		assertEquals(13, map.getZoomLevel());
		key(map, KeyEvent.KEYCODE_Q);
		key(map, KeyEvent.KEYCODE_Q);
		settle();
		assertEquals(11, map.getZoomLevel());

		key(map, KeyEvent.KEYCODE_1);
		assertEquals(a, map.getSelectedPin());
		key(map, KeyEvent.KEYCODE_3);
		assertEquals(b, map.getSelectedPin());
		assertTrue(mCalls.contains("dirDown " + KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(mCalls.contains("dirUp " + KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(mCalls.contains("down " + KeyEvent.KEYCODE_P));
		assertTrue(mCalls.contains("up " + KeyEvent.KEYCODE_3));
	}

	@Test
	public void keyListenerThatTakesAKeyStopsTheMap() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		map.setOnKeyEventListener(new KeyRecorder() {
			@Override
			public boolean onKeyUp(MapView mv, int keyCode, KeyEvent event) {
				return true;
			}

			@Override
			public boolean onKeyDirectionalDown(MapView mv, int keyCode) {
				return true;
			}
		});
		key(map, KeyEvent.KEYCODE_P);
		key(map, KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(12, map.getZoomLevel());
		assertEquals(-117.8265, map.getMapCenter().getLongitude(), 1e-9);
	}

	@Test
	public void paintResizeAndTouchListenersAreCalled() throws Exception {
		MapView map = new MapView(mActivity);
		map.setOnMapResizeListener(new MapView.OnMapResizeListener() {
			public boolean onMapResize(MapView mv, int w, int h) {
				mCalls.add("resize " + w + "x" + h);
				return true;
			}
		});
		map.setOnMapPaintListener(new MapView.OnMapPaintListener() {
			public boolean onMapPaint(MapView mv, Canvas canvas) {
				mCalls.add("paint");
				return true;
			}
		});
		map.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				mCalls.add("touch " + e.getAction());
				return false;
			}
		});
		show(mActivity, map, config(33.6846, -117.8265, 12));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));

		assertTrue(mCalls.toString(), mCalls.contains("resize 300x400"));
		assertTrue(mCalls.contains("paint"));
		assertTrue(mCalls.contains("touch " + MotionEvent.ACTION_DOWN));
	}

	@Test
	public void secondConfigurationReplacesTheMap() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		View tiles = map.getChildAt(0);
		MapConfiguration second = config(40.7128, -74.0060, 9);
		second.setViewType(MapView.VIEW_SATELLITE);
		map.setConfiguration(second);
		settle();
		pixel(map, 0, 0);
		settle();

		assertSame(tiles, map.getChildAt(0));
		assertEquals(40.7128, map.getMapCenter().getLatitude(), 1e-6);
		assertEquals(9, map.getZoomLevel());
		assertEquals(MapView.VIEW_SATELLITE, map.getMapViewType());
		assertColor(SATELLITE, pixel(map, 10, 10));
		assertTrue(map.setZoomLevel(10, false));
		assertNotEquals(0, map.getWorldMapSize());
	}

	private class KeyRecorder implements MapView.OnKeyEventListener {
		public boolean onKeyDown(MapView mv, int keyCode, KeyEvent event) {
			return mCalls.add("down " + keyCode) && false;
		}

		public boolean onKeyUp(MapView mv, int keyCode, KeyEvent event) {
			return mCalls.add("up " + keyCode) && false;
		}

		public boolean onKeyMultiple(MapView mv, int keyCode, int repeatCount, KeyEvent event) {
			return false;
		}

		public boolean onKeyLongPress(MapView mv, int keyCode, KeyEvent event) {
			return false;
		}

		public boolean onKeyPreIme(MapView mv, int keyCode, KeyEvent event) {
			return false;
		}

		public boolean onKeyShortcut(MapView mv, int keyCode, KeyEvent event) {
			return false;
		}

		public boolean onKeyDirectionalDown(MapView mv, int keyCode) {
			return mCalls.add("dirDown " + keyCode) && false;
		}

		public boolean onKeyDirectionalUp(MapView mv, int keyCode) {
			return mCalls.add("dirUp " + keyCode) && false;
		}

		public boolean onKeyDirectionalLongPress(MapView mv, int keyCode) {
			return false;
		}
	}
}
