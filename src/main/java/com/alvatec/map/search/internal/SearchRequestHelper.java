package com.alvatec.map.search.internal;

import com.alvatec.map.search.SearchRequest;

/**
 * Utility class of common functions for the search package.
 */
public abstract class SearchRequestHelper {
	/**
	 * A private constructor on an abstract class keeps this as static helpers only.
	 */
	private SearchRequestHelper() {}

	/*
	 * Valid extended configuration codes are 4, 2 and 0.
	 */
	public static boolean checkExtConfiguration(int val) {
		if (val == SearchRequest.POI_CONTENT
				|| val == SearchRequest.POI_ENHANCED
				|| val == SearchRequest.POI_NONE) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkRating(String val) {
		// Null never matches, because the constant is the receiver of equals().
		if (SearchRequest.EVENT_RATING_ALL.equals(val) || SearchRequest.EVENT_RATING_KID_FRIENDLY.equals(val)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the given index is within the range of resultCount exclusive
	 *
	 * @param resultCount the total number of results found.
	 * @param index the index being checked
	 * @return true if index is within [0, resultCount)
	 */
	public static boolean checkIndex(int resultCount, int index) {
		// A resultCount of 0 or less rejects every index. With resultCount 3, only 0, 1 and 2
		// pass.
		return index >= 0 && index < resultCount;
	}

}
