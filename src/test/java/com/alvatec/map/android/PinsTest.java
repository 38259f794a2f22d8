/*
 * Robolectric tests that drive a 300x400 MapView's pin API: adding, selecting, replacing, zooming
 * to, tapping, dragging, dropping, layering and walking pins. Tests place a pin by screen point
 * through pinAt, which converts that point to coordinates with the current view so the pin's tip
 * lands there. They read results back by converting the stored place to the screen again, by
 * sampling pixel colours of a drawn snapshot, or by comparing the strings the listener from setUp
 * appends to mEvents. The touch helpers send MotionEvents to the tile view and idle the clock so
 * that tap and long-press timeouts elapse between events. mAllowDrag and mDragEnd tie the listener
 * to the drag test: the first is the answer to a drag request, the second keeps where a drag
 * ended.
 */
package com.alvatec.map.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;
import com.alvatec.common.data.Point;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinsTest extends MapTestSupport {
	/**
	 * Rebuilt by setUp before each test, so no pins or layers carry over between tests.
	 */
	private MapView mMap;
	/**
	 * Callbacks in the order they arrive; tests compare it with exact lists, so it is cleared
	 * before each new step is checked.
	 */
	private final List<String> mEvents = new ArrayList<String>();
	/**
	 * Returned by onPinDragRequest; setting it to false makes the map refuse the drag that
	 * follows.
	 */
	private boolean mAllowDrag = true;
	/**
	 * Coordinates last passed to onPinDragEnd, used to check where the dragged pin was stored.
	 */
	private Coordinates mDragEnd;
	/**
	 * Down time of the current gesture; every later event of the gesture must carry the down time
	 * of its ACTION_DOWN.
	 */
	private long mDownTime;

	@Before
	public void setUp() throws Exception {
		// a 300x400 map; its location dot sits at the centre (150, 200), away from the pins
		mMap = show(config(33.6846, -117.8265, 12));
		// Each callback appends a string such as "touched 3 bubble" or "drop 250,100" to mEvents;
		// the bubble rectangle, drawing and traffic callbacks record nothing.
		mMap.setOnPinEventListener(new MapView.OnPinEventListener() {
			public boolean onPinDrop(MapView mv, int x, int y) { mEvents.add("drop " + x + "," + y); return false; }
			public void onPinDropped(MapView mv, int pinID) { mEvents.add("dropped " + pinID); }
			public void onPinSelected(MapView mv, int pinID) { mEvents.add("selected " + pinID); }
			public boolean onPinTouched(MapView mv, int pinID, boolean inBubble) {
				mEvents.add("touched " + pinID + (inBubble ? " bubble" : ""));
				return false;
			}
			public boolean onPinDragRequest(MapView mv, int pinID) { mEvents.add("drag " + pinID); return mAllowDrag; }
			// Returns true, and the drag test then finds the pin stored at moveTo.
			public boolean onPinDragEnd(MapView mv, int pinID, Coordinates moveTo) {
				mDragEnd = moveTo;
				mEvents.add("dragEnd " + pinID);
				return true;
			}
			public Rectangle onPinBubbleGetRectangle(MapView mv, int pinID, int x, int y) { return null; }
			public void onPinBubbleDraw(MapView mv, Canvas canvas, int pinID, int x, int y) { }
			public void onPinTrafficBubbleTouched(MapView mv, TrafficIncident incident) { }
		});
	}

	/** A pin whose tip is at screen point (x, y). */
	private Pin pinAt(int type, int x, int y, String name) {
		// The point is converted with the view as it is now, so a pin added after a zoom or pan
		// lands at a different place for the same x and y.
		Coordinates c = mMap.convertMapXYToCoordinates(new Point(x, y));
		MapLocation location = new MapLocation();
		location.setLatLon(c.getLatitude(), c.getLongitude());
		return new Pin(type, new Place(name, location));
	}

	private int add(int type, int x, int y) {
		// The title is "P" followed by x; the result is the new pin's ID, or -1 when addPin
		// refuses the type.
		return mMap.addPin(pinAt(type, x, y, "P" + x), false, false);
	}

	/**
	 * Reads the stored location, so after a drag or setPin it gives the new place.
	 */
	private Coordinates coordinates(int pinID) {
		MapLocation l = mMap.getPin(pinID).getPlace().getLocation();
		return new Coordinates(l.getLatitude(), l.getLongitude());
	}

	private Point at(int pinID) {
		// Converts with the current view, so the same pin gives a new point after a zoom or pan.
		return mMap.convertCoordindatesToMapXY(coordinates(pinID));
	}

	private void assertAt(Point expected, int pinID) {
		// One pixel of slack on each axis covers rounding in the two conversions.
		assertEquals(expected.getX(), at(pinID).getX(), 1);
		assertEquals(expected.getY(), at(pinID).getY(), 1);
	}

	private void assertIn(Rectangle rect, int... pinIDs) {
		for (int id : pinIDs) {
			// Only checks that each pin's point lies inside rect; with no IDs it passes.
			assertTrue(rect.isPointInRectangle(at(id).getX(), at(id).getY()));
		}
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN stamps a new down time and later moves and ups reuse it, so the view sees
		// them as one gesture.
		mDownTime = action == MotionEvent.ACTION_DOWN ? now : mDownTime;
		mMap.getTileMapView().dispatchTouchEvent(MotionEvent.obtain(mDownTime, now, action, x, y, 0));
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// 50 ms of hold stays short of the long-press timeout, so the view treats the press as a
		// tap.
		idle(50);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500); // past the double tap timeout: the tap is confirmed
	}

	/** Presses at (x, y) past the long press timeout, moves to (toX, toY) and lifts. */
	private void longPress(int x, int y, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Holding still for 800 ms lets the long press fire before the finger moves.
		idle(800);
		for (int i = 1; i <= 4; i++) {
			// Four equal steps with integer division; from (80, 290) to (120, 330) the moves go to
			// (90, 300), (100, 310), (110, 320) and (120, 330), so the last move equals the lift
			// point.
			touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		// Idling after the lift lets the drag-end or drop callbacks run before the test checks
		// them.
		idle(500);
	}

	private static boolean isBaseMap(int color) {
		// Compares the red byte of color with BASE_MAP >> 16 and the blue byte with BASE_MAP's low
		// byte, each within 8; green is not compared.
		return Math.abs((color >> 16 & 0xFF) - (BASE_MAP >> 16)) <= 8 && Math.abs((color & 0xFF) - (BASE_MAP & 0xFF)) <= 8;
	}

	/** Counts the dark (text) pixels in a box of the drawn map. */
	private static int darkPixels(Bitmap shot, int left, int top, int right, int bottom) {
		int n = 0;
		// x is clamped to the bitmap width but y is not, so callers must keep top..bottom inside
		// the height.
		for (int x = Math.max(0, left); x < Math.min(shot.getWidth(), right); x++) {
			for (int y = top; y < bottom; y++) {
				// Only the low (blue) byte is tested: a pixel counts as dark when it is under
				// 0x60.
				n += (shot.getPixel(x, y) & 0xFF) < 0x60 ? 1 : 0;
			}
		}
		return n;
	}

	private Bitmap solid(int color) {
		// A 10x10 bitmap of one colour, used as a pin image so a pixel above the tip shows that
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void addsEveryStandardPinTypeWhereItsPlaceIsAndRemovesThem() throws Exception {
		// Accepted types; the pins form a grid at x 40, 110, 180 and 250, with the first four at y
		// 120 and the rest at y 330.
		int[] types = { 1, 2, 3, 4, 5, 6, 7, 12 };
		int[] ids = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			ids[i] = add(types[i], 40 + 70 * (i % 4), i < 4 ? 120 : 330);
			assertTrue(ids[i] >= 0);
		}
		// These types are refused with -1 and add nothing, which the count that follows confirms.
		for (int type : new int[] { 0, 8, 13 }) {
			assertEquals(-1, add(type, 150, 300));
		}
		assertEquals(types.length, mMap.getPinCount());
		Bitmap shot = draw(mMap);
		for (int id : ids) {
			// Samples 5 px above each tip, inside the pin image, where the base map must be
			// covered.
			assertFalse(isBaseMap(shot.getPixel(at(id).getX(), at(id).getY() - 5)));
		}

		mMap.removePin(ids[0]);
		assertEquals(types.length - 1, mMap.getPinCount());
		assertNull(mMap.getPin(ids[0]));
		mMap.removeAllPins();
		assertEquals(0, mMap.getPinCount());
		// (110, 115) is 5 px above the second pin's tip at (110, 120), so the base map shows there
		// once every pin is removed.
		assertColor(BASE_MAP, pixel(mMap, 110, 115));
	}

	@Test
	public void selectedPinShowsItsTitleAndSubtitleInABubble() throws Exception {
		Pin alpha = pinAt(3, 80, 300, "Alpha");
		alpha.setSubTitle("First Street");
		int a = mMap.addPin(alpha, false, false);
		int b = add(4, 230, 300);
		assertEquals(-1, mMap.getSelectedPin());
		assertTrue(mMap.selectPin(a));
		assertEquals(a, mMap.getSelectedPin());
		// the bubble stands over the 38 px pin and the 58 px pointer
		Bitmap shot = draw(mMap);
		// The text boxes span x 20..140 around the pin's x of 80, with the title rows y 204..230
		// above the subtitle rows y 230..252.
		assertTrue(darkPixels(shot, 20, 204, 140, 230) > 20); // title
		assertTrue(darkPixels(shot, 20, 230, 140, 252) > 10); // subtitle
		// selectPin also takes a Pin; selecting b leaves a's bubble area with no dark pixels.
		assertTrue(mMap.selectPin(mMap.getPin(b)));
		assertEquals(b, mMap.getSelectedPin());
		// Selecting by call still fires onPinSelected, once per call and in order.
		assertEquals(asList("selected " + a, "selected " + b), mEvents);
		assertEquals(0, darkPixels(draw(mMap), 20, 204, 120, 252));

		mMap.deselectAllPins();
		assertEquals(-1, mMap.getSelectedPin());
		// After deselectAllPins, b's bubble area around x 230 holds no text either.
		assertEquals(0, darkPixels(draw(mMap), 160, 204, 300, 252));
	}

	@Test
	public void setPinReplacesAPinAndPinImagesRedrawIt() throws Exception {
		int a = add(3, 80, 300);
		int b = add(4, 230, 300);
		// With true the replacement is selected; the ID stays a while title, type and place
		// change.
		assertTrue(mMap.setPin(a, pinAt(5, 100, 120, "A2"), true));
		assertEquals("A2", mMap.getPin(a).getTitle());
		assertEquals(a, mMap.getSelectedPin());
		assertAt(new Point(100, 120), a);

		// b gets its own magenta image, and type 5, which a now has, gets a cyan standard image;
		// the pixels 5 px above each tip show those colours.
		assertTrue(mMap.setPinImage(b, new PinImage(5, 10, solid(0xFFFF00FF))));
		assertTrue(mMap.setStandardPinImage(5, new PinImage(5, 10, solid(0xFF00FFFF))));
		assertColor(0xFF00FF, pixel(mMap, 230, 295));
		assertColor(0x00FFFF, pixel(mMap, 100, 115));

		// Hiding the pin layer leaves the base map under b, and showing it brings the per-pin
		// image back.
		assertTrue(mMap.showPinLayer(false));
		assertColor(BASE_MAP, pixel(mMap, 230, 295));
		mMap.showPinLayer(true);
		assertColor(0xFF00FF, pixel(mMap, 230, 295));
		// a traffic pin type takes its standard image, as addPin gives it, and a tap finds the pin
		assertTrue(mMap.setPin(b, pinAt(9, 230, 300, "B2"), false));
		// A tap 10 px above b's tip, on its image.
		tap(230, 290);
		assertEquals(b, mMap.getSelectedPin());
	}

	@Test
	public void zoomsToAPinAndToAllPins() throws Exception {
		int a = add(3, 60, 80);
		int b = add(4, 250, 340);
		// After settling, the zoom is 15 and a sits at the map centre (150, 200).
		assertTrue(mMap.zoomToPin(a, 15));
		settle();
		assertEquals(15, mMap.getZoomLevel());
		assertAt(new Point(150, 200), a);

		assertTrue(mMap.zoomToAllPins());
		settle();
		assertIn(new Rectangle(0, 0, 300, 400), a, b);
		// With x 200 and width 200 the box reaches x 400, beyond the 300 px width.
		assertFalse(mMap.zoomToAllPinsIntoRect(new Rectangle(200, 0, 200, 100))); // reaches past the right edge
		// The upper-left quarter of the screen; both pins must be framed within it.
		assertTrue(mMap.zoomToAllPinsIntoRect(new Rectangle(0, 0, 150, 200)));
		settle();
		assertIn(new Rectangle(0, 0, 150, 200), a, b);
	}

	@Test
	public void tapOnAPinSelectsItAndATapOnItsBubbleIsReported() throws Exception {
		int a = add(3, 80, 300);
		add(4, 230, 300);
		// A tap on a's image reports the touch before the selection.
		tap(80, 290);
		assertEquals(asList("touched " + a, "selected " + a), mEvents);
		assertEquals(a, mMap.getSelectedPin());

		mEvents.clear();
		// y 220 is above the image top at 262, in a's bubble; the tap reports a bubble touch,
		// fires no new selection and keeps a selected.
		tap(80, 220);
		assertEquals(asList("touched " + a + " bubble"), mEvents);
		assertEquals(a, mMap.getSelectedPin());
	}

	@Test
	public void longPressOnAPinDragsItWhereTheDragEnds() throws Exception {
		int a = add(3, 80, 300);
		// Press on a's image, then move 40 px right and 40 px down to (120, 330).
		longPress(80, 290, 120, 330);
		assertEquals(asList("drag " + a, "dragEnd " + a), mEvents);
		// the dragged pin is held 60 px above the finger
		assertAt(new Point(120, 270), a);
		// The stored place equals the coordinates given to onPinDragEnd.
		assertAt(mMap.convertCoordindatesToMapXY(mDragEnd), a);
		mAllowDrag = false;
		mEvents.clear();
		// Press 10 px above the moved tip; with the drag refused only the request is reported and
		// the pin keeps its place.
		longPress(120, 260, 200, 330);
		assertEquals(asList("drag " + a), mEvents);
		assertEquals(mDragEnd.getLatitude(), coordinates(a).getLatitude(), 1e-9); // not moved
	}

	@Test
	public void droppedPinShowsGettingAddressThenTheAddress() throws Exception {
		// dropPin reports only "dropped", not "drop", selects the new pin and returns its ID.
		int d = mMap.dropPin(60, 330);
		assertEquals(asList("dropped " + d), mEvents);
		assertEquals(d, mMap.getSelectedPin());
		assertTrue(mMap.getPin(d).isDropPin());
		// This title stays until the reverse lookup answers, which settle lets happen.
		assertEquals("Getting address...", mMap.getPin(d).getTitle());
		assertEquals("", mMap.getPin(d).getSubTitle());
		settle();
		// the nearest address record: the area is the title, the street address the subtitle
		assertEquals("University Park", mMap.getPin(d).getTitle());
		assertEquals("4213 Campus Dr, Irvine, CA 92612", mMap.getPin(d).getSubTitle());

		mEvents.clear();
		// A long press without moving on an empty spot asks onPinDrop with the point first; it
		// returned false here and the drop still went ahead.
		longPress(250, 100, 250, 100);
		int e = mMap.getSelectedPin();
		assertEquals(asList("drop 250,100", "dropped " + e), mEvents);
		assertEquals(1, mMap.getPinCount()); // the new dropped pin replaces the old one
		assertTrue(mMap.getPin(e).isDropPin());
	}

	@Test
	public void poiLayersHoldTheirOwnPins() throws Exception {
		POILayer def = mMap.getDefaultPOILayer();
		POILayer pins = mMap.addPOILayer(5);
		POILayer pois = mMap.addPOILayer(4);
		// Goes to the default layer.
		add(3, 80, 120);
		int p1 = mMap.addPin(pins, pinAt(5, 60, 300, "P1"), false, false);
		int p2 = mMap.addPin(pins, pinAt(6, 240, 320, "P2"), false, false);
		int q = mMap.addPin(pois, pinAt(7, 220, 120, "Q"), false, false);
		assertEquals(1, mMap.getPinCount(def));
		assertEquals(2, mMap.getPinCount(pins));
		assertEquals(1, mMap.getPinCount(pois));
		// Counting over all layers adds 1 + 2 + 1.
		assertEquals(4, mMap.getPinCount(mMap.allLayers()));
		// 5 px above p1's tip, inside its image.
		assertFalse(isBaseMap(pixel(mMap, 60, 295)));
		assertTrue(mMap.isLayerVisible(pins));
		assertTrue(mMap.showLayer(pins, false));
		assertFalse(mMap.isLayerVisible(pins));
		assertColor(BASE_MAP, pixel(mMap, 60, 295));
		mMap.showLayer(pins, true);

		// Frames only this layer's pins, so the centre longitude becomes the mean of p1's and
		// p2's, within 1e-4.
		assertTrue(mMap.zoomToAllPins(pins));
		settle();
		assertEquals((coordinates(p1).getLongitude() + coordinates(p2).getLongitude()) / 2,
				mMap.getMapCenter().getLongitude(), 1e-4);
		mMap.removeAllPins(pins);
		assertEquals(0, mMap.getPinCount(pins));
		// Only that layer is emptied: 4 - 2 = 2 pins remain.
		assertEquals(2, mMap.getPinCount(mMap.allLayers()));

		// Hides every layer in one call.
		assertTrue(mMap.showLayer(mMap.allLayers(), false));
		assertFalse(mMap.isLayerVisible(def) || mMap.isLayerVisible(pois));
		// A destroyed layer loses its pins, refuses new ones with -1 and cannot be destroyed
		// again.
		assertTrue(mMap.destroyLayer(pois));
		assertNull(mMap.getPin(q));
		assertEquals(-1, mMap.addPin(pois, pinAt(3, 80, 300, "x"), false, false));
		assertFalse(mMap.destroyLayer(pois));
	}

	@Test
	public void tapsHitAPinWithinATolerance() throws Exception {
		// both images span x 68..91, y 262..299; a tap up to 20 px off them hits them
		int a = add(3, 80, 300);
		int b = add(4, 80, 300);
		// x 105 is 14 px right of the image's right edge at 91, inside the 20 px margin.
		tap(105, 290);
		assertEquals(a, mMap.getSelectedPin());
		tap(105, 290); // the next pin under the same point
		assertEquals(b, mMap.getSelectedPin());
		// With two pins under the point, the third tap wraps back to a.
		tap(105, 290);
		assertEquals(a, mMap.getSelectedPin());
		// x 120 is 29 px past the edge, beyond the margin; a miss clears the selection.
		tap(120, 290); // missed: nothing stays selected
		assertEquals(-1, mMap.getSelectedPin());
		// a pin selected in a hidden layer: a tap beside the pins ends (it used to spin for ever)
		mMap.showPinLayer(false);
		// selectPin succeeds even while the pin layer is hidden.
		assertTrue(mMap.selectPin(a));
		tap(250, 100);
		assertEquals(-1, mMap.getSelectedPin());
	}

	/**
	 * Starts from -1, which yields the first pin forward or the last one backward, then follows
	 * each ID until -1 comes back.
	 */
	private List<Integer> walk(POILayer layer, boolean forward) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = -1; (id = forward ? mMap.getNextPin(layer, id) : mMap.getPrevPin(layer, id)) != -1;) {
			ids.add(id);
		}
		return ids;
	}

	@Test
	public void nextAndPreviousFollowTheOrderPinsWereAdded() throws Exception {
		POILayer def = mMap.getDefaultPOILayer();
		// On an empty map both directions give -1 at once.
		assertEquals(-1, mMap.getNextPin(-1));
		assertEquals(-1, mMap.getPrevPin(-1));
		int a = add(3, 60, 100);
		int b = add(3, 120, 100);
		int c = add(3, 180, 100);
		assertEquals(asList(a, b, c), walk(def, true));
		assertEquals(asList(c, b, a), walk(def, false));
		mMap.removePin(b);
		// After b is removed, a and c become neighbours, and asking from the removed ID gives -1.
		assertEquals(c, mMap.getNextPin(a));
		assertEquals(a, mMap.getPrevPin(c));
		assertEquals(-1, mMap.getNextPin(b));

		// over all layers: each layer's pins in turn, previous the reverse of next; hidden layers skipped
		POILayer layer = mMap.addPOILayer(5);
		int d = mMap.addPin(layer, pinAt(3, 240, 100, "D"), false, false);
		List<Integer> all = walk(mMap.allLayers(), true);
		assertEquals(asList(a, c, d), all);
		Collections.reverse(all);
		assertEquals(all, walk(mMap.allLayers(), false));
		mMap.showLayer(layer, false);
		// Once hidden, the layer's pin d drops out of the walk.
		assertEquals(asList(a, c), walk(mMap.allLayers(), true));
	}

	@Test
	public void layerBoundingBoxRefusesPinsOutsideIt() throws Exception {
		// A one-byte temporary file, passed to the layer by its file URI as its tile source.
		String url = Files.write(Files.createTempFile("pois", ".txt"), new byte[1]).toUri().toString();
		// The box spans the screen points (50, 50) to (200, 200).
		BoundingBox box = new BoundingBox(mMap.convertMapXYToCoordinates(new Point(50, 50)),
				mMap.convertMapXYToCoordinates(new Point(200, 200)));
		final List<Integer> inside = new ArrayList<Integer>();
		final List<Integer> outside = new ArrayList<Integer>();
		// pins of a layer with a tile source come only from its tiles, each given to the app to extract
		POILayer layer = mMap.addPOILayer(url, box, MapView.MIN_ZOOM_LEVEL,
				MapView.MAX_ZOOM_LEVEL, 4, 60, new MapView.POIExtractionCallbackListener() {
					// Each call adds one pin inside the box at (100, 100) and one outside it at
					// (250, 300).
					public void poiExtractionCallback(MapView mv, POILayer poiLayer, byte[] poiData) {
						inside.add(mv.addPin(poiLayer, pinAt(3, 100, 100, "in"), false, false));
						outside.add(mv.addPin(poiLayer, pinAt(3, 250, 300, "out"), false, false));
					}
				}, null, null);
		// A layer with a tile source refuses pins added directly.
		assertEquals(-1, mMap.addPin(layer, pinAt(3, 100, 100, "direct"), false, false));
		settle();
		assertFalse(inside.isEmpty());
		assertFalse(inside.contains(-1));
		// Every outside add returned -1, and the layer holds exactly the pins added inside.
		assertEquals(Collections.nCopies(inside.size(), -1), outside);
		assertEquals(inside.size(), mMap.getPinCount(layer));
	}
}
