/*
 * Starts ExampleActivity through Robolectric's full lifecycle, runs the work queued on the main
 * looper, prints the activity's log lines, then checks the centre latitude, the zoom and that pins
 * beyond the centre pin were added.
 */
package com.alvatec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatec.map.android.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the example app under Robolectric and prints its log: mvn -B -q test -Dtest=ExampleActivityTest */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	@Test
	public void run() {
		ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = app.get();
		// Runs tasks posted to the main looper, so work queued during setup, such as a search
		// callback posted there, has run before the checks.
		ShadowLooper.idleMainLooper();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
			System.out.println(item.msg);
		}

		MapView map = activity.mMap;
		assertEquals(ExampleActivity.LAT, map.getMapCenter().getLatitude(), 1e-6);
		assertEquals(12, map.getZoomLevel());
		// More than one, because the centre pin alone already makes one.
		assertTrue("the search added pins", map.getPinCount() > 1);
		// Ends the activity's lifecycle once the checks are done.
		app.destroy();
	}
}
