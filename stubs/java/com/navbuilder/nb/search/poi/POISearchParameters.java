// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.poi;

import com.navbuilder.nb.search.SearchParameters;
import com.navbuilder.pal.gps.Position;

import java.util.ArrayList;
import java.util.List;

/** A search for places by name and categories. */
public class POISearchParameters extends SearchParameters {

	private final List<String> mCategories = new ArrayList<String>();

	/** @param scheme the search scheme; the data set has one */
	public POISearchParameters(Position center, String scheme) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public POISearchParameters(POISearchParameters other) {
		super(other);
		mCategories.addAll(other.mCategories);
	}

	public void addSearchCategory(String category) {
		mCategories.add(category);
	}

	public List<String> getSearchCategories() {
		return mCategories;
	}
}
