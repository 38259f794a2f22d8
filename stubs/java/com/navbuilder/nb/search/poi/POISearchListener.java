// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.poi;

import com.navbuilder.nb.NBHandlerListener;

public interface POISearchListener extends NBHandlerListener {

	public void onLocalSearch(POISearchInformation information, POISearchHandler handler);
}
