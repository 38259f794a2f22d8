// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb;

/** A NavBuilder request handler. */
public interface NBHandler {

	public void cancelRequest();

	public boolean isRequestInProgress();
}
