package com.alvatec.map.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Shared set-up of the map tests: an activity and a context, and a map shown in the activity. */
public abstract class MapTestSupport {
	// plain tile colours of the stand-in tile server
	static final int BASE_MAP = 0xF2EFE9;
	static final int SATELLITE = 0x3B5323;
	static final int HYBRID = 0x6B7B4A;

	/** Activities the test has shown maps in. */
	private static final Set<Activity> sMapActivities = new HashSet<Activity>();

	protected Activity mActivity;
	protected NBIContext mContext;

	@Before
	public void setUpActivity() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mContext = new NBIContext(mActivity);
	}

	/**
	 * Ends the test's maps as a map activity's end does. A live map's timers keep syncing it into the
	 * off-screen bitmap that all maps share, over the map of a later test.
	 */
	@After
	public void destroyMaps() {
		for (Activity activity : sMapActivities) {
			((NBIContextImpl) mContext.getInternalObject()).onDestroyMapActivity(activity);
		}
		// The set is static, so clearing it after each test keeps one test from ending another
		// test's activities.
		sMapActivities.clear();
	}

	MapConfiguration config(double lat, double lon, int zoom) {
		MapConfiguration config = new MapConfiguration(mContext);
		config.setCenter(lat, lon);
		config.setZoom(zoom);
		return config;
	}

	MapView show(MapConfiguration config) throws InterruptedException {
		return show(mActivity, new MapView(mActivity), config);
	}

	/** Shows a 300x400 map in the activity and lets its tiles arrive. */
	static MapView show(Activity activity, MapView map, MapConfiguration config) throws InterruptedException {
		// Recorded first, so destroyMaps ends this activity's maps even if the test fails after
		// this point.
		sMapActivities.add(activity);
		map.setConfiguration(config);
		activity.setContentView(map, new FrameLayout.LayoutParams(300, 400));
		settle();
		// as the window's first frame would: the map claims the off-screen bitmap it shares with
		// earlier maps and fills it anew
		pixel(map, 0, 0);
		settle();
		return map;
	}

	/** Runs the main looper (animations, tile callbacks) while the tile server works. */
	static void settle() throws InterruptedException {
		// 25 rounds of 100 ms of looper time and a 10 ms real sleep: 2.5 s of scheduled tasks, and
		// at least 250 ms of wall time for the tile server's thread to answer.
		for (int i = 0; i < 25; i++) {
			idle(100);
			Thread.sleep(10);
		}
	}

	/** Runs the main looper's tasks due in the next ms milliseconds (gesture timeouts, callbacks). */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Bitmap draw(MapView map) {
		// Sized from the laid-out view: a map not yet laid out has width or height 0, and
		// createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int pixel(MapView map, int x, int y) {
		return draw(map).getPixel(x, y);
	}

	/** The map bitmap may be RGB 565: compare each channel with some tolerance. */
	static void assertColor(int expected, int actual) {
		// Only shifts 0, 8 and 16, so blue, green and red are compared and alpha is ignored;
		// constants such as 0xF2EFE9 have no alpha and still match opaque pixels.
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xFF;
			int a = (actual >> shift) & 0xFF;
			// Dropping a channel's low 3 bits, as RGB 565 does, moves it by at most 7, inside the
			// tolerance of 8.
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) <= 8);
		}
	}
}
