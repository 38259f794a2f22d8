package com.alvatec.map.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

/** Shows maps in a test activity and waits for their tiles, which arrive from a worker thread. */
final class MapTestSupport {
	/** The stand-in tile server's base map colour. */
	static final int BASE_MAP = 0xF2EFE9;

	private MapTestSupport() {
	}

	/** Shows the configured map at 300x400 in the activity and lets its tiles arrive. */
	static MapView show(Activity activity, MapView map) throws InterruptedException {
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
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	static int pixel(MapView map, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** The map bitmap may be RGB 565: compare each channel with some tolerance. */
	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xFF;
			int a = (actual >> shift) & 0xFF;
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) <= 8);
		}
	}
}
