/*
 * Base listener for request tests: each NBIListener callback except progress appends a fixed word
 * to events in arrival order, and the last error is kept. Leaving progress out keeps the expected
 * sequences the same however many progress reports arrive. context() builds an NBIContext on the
 * Robolectric application for the requests.
 */
package com.alvatec.map.search;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIListener;
import com.alvatec.common.NBIRequest;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Records the callbacks a request's listener receives; subclasses record their result callback as "result". */
public abstract class TestListener implements NBIListener {

	public final List<String> events = new ArrayList<String>();
	public NBIException error;

	public static NBIContext context() {
		return new NBIContext(RuntimeEnvironment.getApplication());
	}

	public void onRequestStart(NBIRequest request) {
		events.add("start");
	}

	public void onRequestProgress(int percentage, NBIRequest request) {
	}

	public void onRequestComplete(NBIRequest request) {
		events.add("complete");
	}

	public void onRequestCancelled(NBIRequest request) {
		events.add("cancelled");
	}

	public void onRequestError(NBIException exception, NBIRequest request) {
		error = exception;
		events.add("error");
	}

	public void onRequestTimeOut(NBIRequest request) {
		events.add("timeout");
	}
}
