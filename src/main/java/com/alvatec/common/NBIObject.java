package com.alvatec.common;

/**
 * An SDK object that wraps an internal (NavBuilder or implementation) object.
 */
public interface NBIObject {

	/** For internal use: the wrapped object. */
	public Object getInternalObject();
}
