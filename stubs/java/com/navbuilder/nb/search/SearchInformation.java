// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search;

import java.util.List;

/** One page of a search's results, and whether more follow it. */
public class SearchInformation {

	private final List<?> mResults;
	private final int mStart;
	private final boolean mMore;

	/** The page the parameters ask for among all the results. */
	protected SearchInformation(List<?> all, SearchParameters params) {
		this(all, params.getDesiredResultCount(), params.getIterationCommand(),
				params.getPrevious() == null ? null : params.getPrevious().getResultState());
	}

	/**
	 * @param all every result of the search, in order
	 * @param command ITERATION_START for the first page, ITERATION_NEXT/ITERATION_PREVIOUS for the page
	 *        after/before the one whose getResultState() is state
	 */
	protected SearchInformation(List<?> all, int size, byte command, Object state) {
		int start = 0;
		if (state != null && command == SearchParameters.ITERATION_NEXT) {
			start = (Integer) state + size;
		} else if (state != null && command == SearchParameters.ITERATION_PREVIOUS) {
			start = Math.max(0, (Integer) state - size);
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
