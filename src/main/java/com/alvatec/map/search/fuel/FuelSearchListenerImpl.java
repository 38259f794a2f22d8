/*
 * Bridges the engine's fuel search callback to the public FuelSearchListener. The public request
 * and listener are stored by RequestListenerImpl and read back here as mRequest and mListener.
 */
package com.alvatec.map.search.fuel;

import com.navbuilder.nb.search.fuel.FuelSearchHandler;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.RequestListenerImpl;

class FuelSearchListenerImpl extends RequestListenerImpl implements
		com.navbuilder.nb.search.fuel.FuelSearchListener {

	public FuelSearchListenerImpl(FuelSearchRequest nbiHandler,
			FuelSearchListener nbiListener) {
		super(nbiHandler, nbiListener);
	}

	/**
	 * The engine handler argument is not passed on; the caller instead gets the public request
	 * given at construction, and the engine result is wrapped in a new FuelSearchInformationImpl
	 * on every callback.
	 */
	public void onFuelSearch(
			com.navbuilder.nb.search.fuel.FuelSearchInformation fsInformation,
			FuelSearchHandler fsHandler) {
		NbiQALogger.logNbiApiCall((byte) 2,
				"FuelSearchListenerImpl.onFuelSearch()", "");
		((FuelSearchListener) mListener).onFuelSearch(
				new FuelSearchInformationImpl(fsInformation),
				(FuelSearchRequest) mRequest);

		NbiQALogger.logNbiApiCall((byte) 3,
				"FuelSearchListenerImpl.onFuelSearch()", "");

	}
}
