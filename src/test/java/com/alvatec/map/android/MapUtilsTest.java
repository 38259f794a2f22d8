/*
 * Robolectric tests of MapUtils's static helpers against the runtime application. They cover
 * whether an app2app view handler is installed and the exact query string of the ACTION_VIEW
 * intent that navigateTo starts. They also cover voices and density-sized routing icons from the
 * resource pack, distance, heading and Mercator projection maths, and which coupon analytics event
 * names are accepted. place builds a Place from positional strings, and startedCommand reads back
 * the intent through Robolectric's application shadow.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapVector;
import com.alvatec.common.data.Place;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.coupons.data.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The context wraps the test application, so activities that MapUtils starts are recorded on
	 * shadowOf(mApp).
	 */
	private final NBIContext mContext = new NBIContext(mApp);

	/** A place from name, airport, number, street, city, state, postal code, country (null: none). */
	private static Place place(double lat, double lon, String... f) {
		// f needs at least eight entries: f[0] becomes the place name, and f[1] to f[7] fill the
		// location fields, where null leaves a field unset.
		com.navbuilder.nb.data.MapLocation l = new com.navbuilder.nb.data.MapLocation();
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAirport(f[1]);
		l.setAddress(f[2]);
		l.setStreet(f[3]);
		l.setCity(f[4]);
		l.setState(f[5]);
		l.setPostalCode(f[6]);
		l.setCountry(f[7]);
		return new Place(new com.navbuilder.nb.data.Place(f[0], l));
	}

	/** The App2App command of the navigation Intent started last. */
	private String startedCommand() {
		// Takes one recorded intent, so each call should follow exactly one navigateTo; with none
		// recorded, getAction throws and the test fails.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The command is the URI's encoded query, so escapes such as "+" and "%26" are compared
		// exactly as sent.
		return started.getData().getEncodedQuery();
	}

	@Test
	public void navigationIsAvailableWhenANavigationAppIsInstalled() {
		// Before any activity is registered, the shadow package manager resolves nothing.
		assertFalse(MapUtils.isNavigationAvailable(mContext));
		ComponentName nav = new ComponentName("com.example.nav", "com.example.nav.Navigate");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// The filter has to match both ACTION_VIEW and the app2app scheme before the activity
		// counts as a navigation app.
		filter.addDataScheme("app2app");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(nav);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(nav, filter);
		assertTrue(MapUtils.isNavigationAvailable(mContext));
	}

	@Test
	public void navigateToHandsTheDestinationToTheNavigationApp() {
		Place p = place(33.649, -117.8405, "Campus Pizza", "SNA", "4213", "Campus Dr", "Irvine", "CA", "92612", "US");
		MapUtils.navigateTo(mContext, p, "fastest", "HT", "car", true);
		// Parameters come in a fixed order: commands, immediate (T for true), lat/lon, airport,
		// name, then the address with number and street joined into one form-encoded value
		// ("4213+Campus+Dr"), then the three route options.
		assertEquals("&commands=N&immediate=T&lat=33.649&lon=-117.8405&airportcode=SNA&name=Campus+Pizza"
				+ "&street=4213+Campus+Dr&city=Irvine&state=CA&postal=92612&country=US"
				+ "&navroutetype=fastest&navavoid=HT&navvehicletype=car", startedCommand());
	}

	@Test
	public void navigationCommandHasOnlyThePartsThePlaceHas() {
		// Each pass sets field i alone; sent[i] is the part it must add, e.g. the name is UTF-8
		// percent-encoded, with "&" as %26 and a space as "+". A house number alone (index 2) adds
		// nothing.
		String[] all = { "Caf\u00e9 & Bar", "SNA", "71", "Fortune Dr", "Irvine", "CA", "92618", "US" };
		String[] sent = { "&name=Caf%C3%A9+%26+Bar", "&airportcode=SNA", "", "&street=Fortune+Dr", "&city=Irvine",
				"&state=CA", "&postal=92618", "&country=US" };
		for (int i = 0; i < all.length; i++) {
			String[] f = new String[8];
			f[i] = all[i];
			// Coordinates of -999 add no lat/lon, the empty avoid value adds no navavoid, and
			// false gives immediate=F.
			MapUtils.navigateTo(mContext, place(-999, -999, f), "shortest", "", "pedestrian", false);
			assertEquals("&commands=N&immediate=F" + sent[i] + "&navroutetype=shortest&navvehicletype=pedestrian",
					startedCommand());
		}
		// Empty strings count as absent too: only commands, immediate and the coordinates remain.
		MapUtils.navigateTo(mContext, place(1.5, 2.5, "", "", "", "", "", "", "", ""), "", "", "", true);
		assertEquals("&commands=N&immediate=T&lat=1.5&lon=2.5", startedCommand());
		// a place with a name and no location at all
		MapUtils.navigateTo(mContext, new Place(new com.navbuilder.nb.data.Place("Campus Pizza", null)), "", "", "", true);
		assertEquals("&commands=N&immediate=T&name=Campus+Pizza", startedCommand());
	}

	@Test
	public void routingIconsAndVoicesComeFromTheResourcePack() {
		// 176 is the byte length of the turn_right voice; an unknown name gives null for both the
		// voice and the icon.
		assertEquals(176, MapUtils.getNavigationVoice(mContext, "turn_right").length);
		assertNull(MapUtils.getNavigationVoice(mContext, "turn_sideways"));
		assertNull(MapUtils.getRoutingIconImage(mContext, "turn_sideways"));
		// icons come in the size for the screen density
		String[] densities = { "ldpi", "mdpi", "hdpi", "xxhdpi" };
		// ldpi, mdpi and hdpi give 24, 32 and 48 pixels (0.75, 1 and 1.5 times 32), and xxhdpi
		// still gives 48, so densities above hdpi get the hdpi size.
		int[] sizes = { 24, 32, 48, 48 };
		for (int i = 0; i < densities.length; i++) {
			// Changing the qualifiers switches the density used by later resource lookups.
			RuntimeEnvironment.setQualifiers(densities[i]);
			assertEquals(sizes[i], MapUtils.getRoutingIconImage(mContext, "turn_right").getHeight());
		}
	}

	@Test
	public void mapDistanceAndProjectionsCompute() {
		// the earth here is 4E7 meters round; headings are radians clockwise from north
		MapVector east = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(0, 1));
		// One degree of longitude on the equator is 4e7 / 360 ≈ 111111.111 m; due east is a
		// heading of π/2.
		assertEquals(4e7 / 360, east.getDistance(), 1e-3);
		assertEquals(Math.PI / 2, east.getHeading(), 1e-9);

		// Longitude maps linearly onto 0..1: (90 + 180) / 360 = 0.75.
		assertEquals(0.75, MapUtils.projectLongitudeToCartesian(90), 0);
		assertEquals(0.5, MapUtils.projectLatitudeToCartesian(0), 1e-12);
		// Latitude 85.0511287798 projects to exactly the top edge (0), the equator to 0.5, and
		// opposite latitudes to values that sum to 1.
		assertEquals(0, MapUtils.projectLatitudeToCartesian(85.0511287798), 1e-9);
		assertEquals(1, MapUtils.projectLatitudeToCartesian(33) + MapUtils.projectLatitudeToCartesian(-33), 1e-12);
	}

	@Test
	public void couponAnalyticsEventsAreRecordedForKnownActionsOnly() {
		Coupon coupon = new Coupon.CouponBuilder().setTitle("Latte").setCouponID("c-1").buildCoupon();
		Store store = new Store.StoreBuilder().setName("Corner Cafe").setId("s-7").buildStore();
		// A null store is accepted for view details; an event name outside the known constants
		// throws IllegalArgumentException.
		MapUtils.recordCouponAnalyticsEvent(mContext, MapUtils.COUPON_ANALYTICS_EVENT_VIEW_DETAILS, coupon, null);
		MapUtils.recordCouponAnalyticsEvent(mContext, MapUtils.COUPON_ANALYTICS_EVENT_NAVIGATE, coupon, store);
		try {
			MapUtils.recordCouponAnalyticsEvent(mContext, "share", coupon, store);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
