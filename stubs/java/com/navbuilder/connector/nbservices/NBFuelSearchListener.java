// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.search.fuel.FuelSearchListener;
import com.navbuilder.nb.search.fuel.FuelSearchInformation;
import com.navbuilder.nb.search.fuel.FuelSearchHandler;

public class NBFuelSearchListener extends NBListenerAdapter<FuelSearchListener> implements FuelSearchListener {

	public NBFuelSearchListener(FuelSearchListener listener) {
		super(listener);
	}

	public void onFuelSearch(FuelSearchInformation information, FuelSearchHandler handler) {
		mListener.onFuelSearch(information, handler);
	}
}
