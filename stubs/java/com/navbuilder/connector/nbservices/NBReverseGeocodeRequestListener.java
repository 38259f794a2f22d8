// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.geocode.ReverseGeocodeListener;
import com.navbuilder.nb.geocode.ReverseGeocodeInformation;
import com.navbuilder.nb.geocode.ReverseGeocodeHandler;

public class NBReverseGeocodeRequestListener extends NBListenerAdapter<ReverseGeocodeListener> implements ReverseGeocodeListener {

	public NBReverseGeocodeRequestListener(ReverseGeocodeListener listener) {
		super(listener);
	}

	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler handler) {
		mListener.onReverseGeocode(information, handler);
	}
}
