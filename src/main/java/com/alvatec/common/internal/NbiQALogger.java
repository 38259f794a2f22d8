package com.alvatec.common.internal;

import android.util.Log;

/**
 * Traces SDK API calls for QA: stage 0/1 = entering/leaving an API method,
 * 2/3 = entering/leaving a callback to the app.
 */
public final class NbiQALogger {

	private static final String TAG = "NbiQA";
	private static final String[] STAGES = { "enter", "exit", "callback", "callback done" };

	private NbiQALogger() {
	}

	public static void logNbiApiCall(byte stage, String api, String detail) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, STAGES[stage] + " " + api + (detail.length() > 0 ? " " + detail : ""));
		}
	}
}
