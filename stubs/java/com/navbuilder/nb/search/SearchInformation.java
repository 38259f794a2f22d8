// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search;

import java.util.List;

/** One page of a search's results, and whether more follow it. */
public class SearchInformation {

	private final List<?> mResults;
	private final int mStart;
	private final boolean mMore;

	/**
	 * @param all every result of the search, in order
	 * @param params its first page is asked for, or the page after or before the parameters' previous page
	 */
	protected SearchInformation(List<?> all, SearchParameters params) {
		int size = params.getDesiredResultCount();
		SearchInformation previous = params.getPrevious();
		int start = 0;
		if (previous != null && params.getIterationCommand() == SearchParameters.ITERATION_NEXT) {
			start = previous.mStart + previous.getResultCount();
		} else if (previous != null && params.getIterationCommand() == SearchParameters.ITERATION_PREVIOUS) {
			start = Math.max(0, previous.mStart - size);
		}
		start = Math.min(start, all.size());
		mResults = all.subList(start, Math.min(all.size(), start + size));
		mStart = start;
		mMore = start + mResults.size() < all.size();
	}

	public int getResultCount() {
		return mResults.size();
	}

	protected Object getResult(int index) throws IndexOutOfBoundsException {
		return mResults.get(index);
	}

	/** @return where this page starts among all the results */
	public Object getResultState() {
		return Integer.valueOf(mStart);
	}

	public boolean hasMoreResults() {
		return mMore;
	}
}
