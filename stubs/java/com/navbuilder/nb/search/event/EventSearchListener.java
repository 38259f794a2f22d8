// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.nb.NBHandlerListener;

public interface EventSearchListener extends NBHandlerListener {

	public void onEventSearch(EventSearchInformation information, EventSearchHandler handler);
}
