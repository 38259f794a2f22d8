// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.fuel;

import com.navbuilder.nb.NBHandlerListener;

public interface FuelSearchListener extends NBHandlerListener {

	public void onFuelSearch(FuelSearchInformation information, FuelSearchHandler handler);
}
