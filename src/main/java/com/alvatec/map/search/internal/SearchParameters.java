/*
 * Pairs a search handler with its parameters so a request can keep both behind one field. The
 * Object arguments are cast at once, so a wrong type fails with ClassCastException at
 * construction.
 */
package com.alvatec.map.search.internal;

import com.navbuilder.nb.search.SearchHandler;

/**
 * Holds the jcc SearchHandler and jcc SearchParameters.
 */
public class SearchParameters {

	private SearchHandler mJccHandler;
	private com.navbuilder.nb.search.SearchParameters mJccParams;

	public SearchParameters(Object handler, Object params) {
		mJccHandler = (SearchHandler) handler;
		mJccParams = (com.navbuilder.nb.search.SearchParameters) params;
	}

	public Object getInternalHandler() {
		return mJccHandler;
	}

	public Object getInternalParams() {
		return mJccParams;
	}

	public void cancelRequest() {
		mJccHandler.cancelRequest();
	}

	public boolean isRequestInProgress() {
		return mJccHandler.isRequestInProgress();
	}

}
