package com.alvatec.common.internal;

/**
 * Receives the context's life-cycle events; see {@link NBIContextImpl#registerEventListener}.
 */
public interface NBIEventListener {

	public void onLowMemory();
}
