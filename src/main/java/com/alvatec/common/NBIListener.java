/*
 * Status callbacks for a request, relayed by RequestListenerImpl from the NavBuilder handler's
 * callbacks.
 */
package com.alvatec.common;

/**
 * The status callbacks every request listener receives.
 */
public interface NBIListener {

	public void onRequestStart(NBIRequest request);

	public void onRequestProgress(int percentage, NBIRequest request);

	public void onRequestComplete(NBIRequest request);

	public void onRequestCancelled(NBIRequest request);

	/**
	 * The exception wraps the NavBuilder failure and keeps its server error code.
	 */
	public void onRequestError(NBIException exception, NBIRequest request);

	public void onRequestTimeOut(NBIRequest request);
}
