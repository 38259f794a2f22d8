// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb;

/** The status callbacks every NavBuilder handler listener receives. */
public interface NBHandlerListener {

	public void onRequestStart(NBHandler handler);

	public void onRequestProgress(int percentage, NBHandler handler);

	public void onRequestComplete(NBHandler handler);

	public void onRequestCancelled(NBHandler handler);

	public void onRequestError(NBException exception, NBHandler handler);

	public void onRequestTimedOut(NBHandler handler);
}
