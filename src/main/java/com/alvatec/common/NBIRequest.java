package com.alvatec.common;

/**
 * A request to the server; its listener is called back on the caller's thread.
 */
public interface NBIRequest {

	public void startRequest();

	public void cancelRequest();

	public boolean isRequestInProgress();
}
