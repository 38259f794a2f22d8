package com.alvatec.common;

/**
 * The result a request hands to its listener.
 */
public interface NBIInformation extends NBIObject {

	/** @return true if the server has more results after this page */
	public boolean hasMoreResults();
}
