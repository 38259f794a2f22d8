package com.alvatec.common.internal.util;

import android.util.Log;

/**
 * Debug logging, off unless the "NBI" log tag is enabled (adb shell setprop log.tag.NBI DEBUG).
 */
public class DebugFormatter {

	private static final String TAG = "NBI";

	public static void log(String msg) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	/** Logs "msg: value"; also serves log(tag, message). */
	public static void log(String msg, Object value) {
		log(msg + ": " + value);
	}
}
