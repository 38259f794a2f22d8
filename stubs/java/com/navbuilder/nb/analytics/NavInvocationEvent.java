// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.analytics;

/** A query for, or a hand-off to, an installed navigation application. */
public class NavInvocationEvent {

	private final String mPlatform;
	private final String mCarrier;
	private final String mVersion;
	private final boolean mAvailable;

	public NavInvocationEvent(String platform, String carrier, String version, boolean available) {
		mPlatform = platform;
		mCarrier = carrier;
		mVersion = version;
		mAvailable = available;
	}
}
