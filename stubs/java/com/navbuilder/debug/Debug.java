// Stand-in for the NavBuilder library: debug logging.
package com.navbuilder.debug;

import android.util.Log;

public final class Debug {
	private static final String TAG = "NavBuilder";

	private Debug() {
	}

	public static void log(Throwable t) {
		Log.w(TAG, t);
	}

	public static void log(String message, long category, byte level) {
		Log.d(TAG, message);
	}
}
