/*
 * Adapts the navbuilder reverse geocode callback to this package's ReverseGeocodeListener. It
 * wraps the raw result in a ReverseGeocodeInformation and forwards it with the request that was
 * passed in at construction.
 */
package com.alvatec.map.geocode;

import com.navbuilder.nb.geocode.ReverseGeocodeHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class ReverseGeocodeListenerImpl extends RequestListenerImpl implements com.navbuilder.nb.geocode.ReverseGeocodeListener {

	public ReverseGeocodeListenerImpl(ReverseGeocodeRequest nbiHandler, ReverseGeocodeListener nbiListener) {
		super(nbiHandler, nbiListener);
	}

	@Override
	public void onReverseGeocode(com.navbuilder.nb.geocode.ReverseGeocodeInformation information,
			ReverseGeocodeHandler jccHandler) {
		// The two casts rely on the request and listener types this class's constructor accepts.
		NbiQALogger.logNbiApiCall((byte) 2, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
		((ReverseGeocodeListener) mListener).onReverseGeocode(new ReverseGeocodeInformation(information), (ReverseGeocodeRequest) mRequest);
		NbiQALogger.logNbiApiCall((byte) 3, "ReverseGeocodeListenerImpl.onReverseGeocode()", "");
	}
}
