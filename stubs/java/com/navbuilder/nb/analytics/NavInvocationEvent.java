// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.analytics;

import com.navbuilder.nb.data.Place;
import com.navbuilder.nb.navigation.RouteOptions;

/** A query for, or a hand-off to, an installed navigation application. */
public class NavInvocationEvent {

	private final String mPlatform;
	private final String mCarrier;
	private final String mVersion;
	private final boolean mAvailable;
	private final Place mDestination;
	private final RouteOptions mRouteOptions;

	public NavInvocationEvent(String platform, String carrier, String version, boolean available) {
		this(platform, carrier, version, available, null, null);
	}

	/** A hand-off of a route to the destination, with its options, to the navigation application. */
	public NavInvocationEvent(String platform, String carrier, String version, Place destination,
			RouteOptions routeOptions) {
		this(platform, carrier, version, true, destination, routeOptions);
	}

	private NavInvocationEvent(String platform, String carrier, String version, boolean available,
			Place destination, RouteOptions routeOptions) {
		mPlatform = platform;
		mCarrier = carrier;
		mVersion = version;
		mAvailable = available;
		mDestination = destination;
		mRouteOptions = routeOptions;
	}
}
