/*
 * Robolectric tests of how ending a map activity ends its maps. TestMapActivity gives every
 * instance the test's context through a static field, and showIn sets that field before it shows a
 * map. The tests end maps in three ways: by destroying an activity, by calling the context's
 * map-activity end directly, or by sending low memory. They then check the zoom, the centre, the
 * tile view's parent and the tile cache, and check that a map left alive still zooms and draws.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;
import com.navbuilder.cache.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends MapTestSupport {

	/** An app's map activity; all of them share the test's context. */
	public static class TestMapActivity extends MapActivity {
		/**
		 * Static because Robolectric builds the activities itself and cannot pass the context in.
		 */
		static NBIContext sContext;

		@Override
		protected NBIContext getNBIContext() {
			return sContext;
		}
	}

	/** Shows a map in the activity, on the context the activity returns. */
	private MapView showIn(TestMapActivity activity) throws InterruptedException {
		// Set before the MapView is built, so that the activity's getNBIContext returns this
		// test's context and not one left by an earlier call.
		TestMapActivity.sContext = mContext;
		return show(activity, new MapView(activity), config(33.6846, -117.8265, 12));
	}

	@Test
	public void destroyingAMapActivityDestroysOnlyItsMaps() throws Exception {
		ActivityController<TestMapActivity> first = Robolectric.buildActivity(TestMapActivity.class).setup();
		ActivityController<TestMapActivity> second = Robolectric.buildActivity(TestMapActivity.class).setup();
		MapView kept = showIn(first.get());
		MapView gone = showIn(second.get());
		TileMapView tiles = gone.getTileMapView();

		// Only the second activity is taken down to destroy; settle then runs the main looper so
		// that the ended map's teardown callbacks happen before the asserts.
		second.pause().stop().destroy();
		settle();
		// A zoom of -1, a null centre and an unparented tile view are how an ended map shows up
		// here; the kept map must still change zoom and keep its tile view.
		assertEquals(-1, gone.getZoomLevel());
		assertNull(gone.getMapCenter());
		assertNull(tiles.getParent());
		assertEquals(12, kept.getZoomLevel());
		kept.setZoomLevel(13, false);
		settle();
		assertEquals(13, kept.getZoomLevel());
		assertSame(kept, kept.getTileMapView().getParent());
	}

	@Test
	public void aMapEndedWhileItIsShownLaysOutNoMore() throws Exception {
		MapView map = show(config(33.6846, -117.8265, 12));
		TileMapView tiles = map.getTileMapView();

		((NBIContextImpl) mContext.getInternalObject()).onDestroyMapActivity(mActivity);
		settle(); // taking out the tile view lays the map out again
		assertNull(tiles.getParent());
		assertEquals(-1, map.getZoomLevel());
	}

	@Test
	public void lowMemoryDropsTheCachedTiles() throws Exception {
		TestMapActivity activity = Robolectric.buildActivity(TestMapActivity.class).setup().get();
		MapView map = showIn(activity);
		Cache.put("tile", new Object());

		// Low memory must empty the tile cache, yet the live map must still draw the base map
		// again after a zoom.
		activity.onLowMemory();
		assertNull(Cache.get("tile"));
		map.setZoomLevel(13, false);
		settle();
		assertColor(BASE_MAP, pixel(map, 10, 10));
	}
}
