// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.internal.data;

import com.navbuilder.nb.data.Pair;

import java.util.Vector;

/** An ordered list of search key/value pairs; the scheme names what they apply to (e.g. "all"). */
public class SimpleSearchFilter {

	private final String mScheme;
	private final Vector<Pair> mPairs = new Vector<Pair>();

	public SimpleSearchFilter(String scheme) {
		mScheme = scheme;
	}

	public void addSearchPair(Pair pair) {
		mPairs.addElement(pair);
	}

	/** Replaces the value of the pair with the same key, or adds the pair. */
	public void updateSearchPair(Pair pair) {
		for (int i = 0; i < mPairs.size(); i++) {
			if (mPairs.elementAt(i).getKey().equals(pair.getKey())) {
				mPairs.setElementAt(pair, i);
				return;
			}
		}
		addSearchPair(pair);
	}

	public int getFilterCount() {
		return mPairs.size();
	}

	public Pair getSearchPair(int index) {
		return mPairs.elementAt(index);
	}
}
