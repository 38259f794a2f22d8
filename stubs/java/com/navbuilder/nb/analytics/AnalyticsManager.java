// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.analytics;

import java.util.ArrayList;
import java.util.List;

/** Queues analytics events; there is no analytics server here, so upload() drops the queue. */
public final class AnalyticsManager {

	private static final List<Object> sQueue = new ArrayList<Object>();

	private AnalyticsManager() {
	}

	public static synchronized void logCouponActionEvent(CouponActionEvent event) {
		sQueue.add(event);
	}

	public static synchronized void logNavInvocationEvent(NavInvocationEvent event) {
		sQueue.add(event);
	}

	public static synchronized void upload() {
		sQueue.clear();
	}
}
