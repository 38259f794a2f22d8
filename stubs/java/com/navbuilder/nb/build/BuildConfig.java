// Stand-in for the NavBuilder library: build flags.
package com.navbuilder.nb.build;

public final class BuildConfig {
	public static final boolean DEBUG = false;

	private BuildConfig() {
	}
}
