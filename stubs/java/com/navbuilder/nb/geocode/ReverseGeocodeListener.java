// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.geocode;

import com.navbuilder.nb.NBHandlerListener;

public interface ReverseGeocodeListener extends NBHandlerListener {

	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler handler);
}
