/*
 * Callback that receives a reverse geocode result together with the request that produced it.
 */
package com.alvatec.map.geocode;

import com.alvatec.common.NBIListener;

public interface ReverseGeocodeListener extends NBIListener {

	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request);
}
