// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search;

import com.navbuilder.pal.gps.Position;
import com.navbuilder.server.DataSet;

/** What a search asks for: the centre, an optional boundary, a name, the page size and which page. */
public abstract class SearchParameters {

	public static final byte ITERATION_START = 1;
	public static final byte ITERATION_NEXT = 2;
	public static final byte ITERATION_PREVIOUS = 3;

	private final Position mCenter;
	private Position mCorner1;
	private Position mCorner2;
	private String mSearchName;
	private String mSortPreference;
	private int mDesiredResultCount = 10;
	private byte mIterationCommand = ITERATION_START;
	private SearchInformation mPrevious;

	protected SearchParameters(Position center) {
		mCenter = center;
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	protected SearchParameters(SearchParameters other) {
		mCenter = other.mCenter;
		mCorner1 = other.mCorner1;
		mCorner2 = other.mCorner2;
		mSearchName = other.mSearchName;
		mSortPreference = other.mSortPreference;
		mDesiredResultCount = other.mDesiredResultCount;
		mIterationCommand = other.mIterationCommand;
		mPrevious = other.mPrevious;
	}

	public Position getCenter() {
		return mCenter;
	}

	public void setBoundary(Position corner1, Position corner2) {
		mCorner1 = corner1;
		mCorner2 = corner2;
	}

	/** @return true if the position is inside the boundary, or within radius meters of the centre when there is none */
	public boolean inRegion(Position p, double radius) {
		if (mCorner1 == null) {
			return DataSet.distance(p, mCenter) <= radius;
		}
		double lat = p.getLatitude();
		double lon = p.getLongitude();
		return lat >= Math.min(mCorner1.getLatitude(), mCorner2.getLatitude())
				&& lat <= Math.max(mCorner1.getLatitude(), mCorner2.getLatitude())
				&& lon >= Math.min(mCorner1.getLongitude(), mCorner2.getLongitude())
				&& lon <= Math.max(mCorner1.getLongitude(), mCorner2.getLongitude());
	}

	public String getSearchName() {
		return mSearchName;
	}

	public void setSearchName(String name) {
		mSearchName = name;
	}

	/** The data set holds one language. */
	public void setLanguage(String language) {
	}

	/** "d": nearest first; "r": by relevance, the data set's order. */
	public String getSortPreference() {
		return mSortPreference;
	}

	public void setSortPreference(String preference) {
		mSortPreference = preference;
	}

	public int getDesiredResultCount() {
		return mDesiredResultCount;
	}

	public void setDesiredResultCount(int count) {
		mDesiredResultCount = count;
	}

	/** The data set holds no premium, enhanced or content extensions. */
	public void enableExtendedPOI(boolean premium, boolean enhanced, boolean content) {
	}

	/** @param command ITERATION_START, or ITERATION_NEXT/ITERATION_PREVIOUS from the page in previous */
	public void setIterationCommand(byte command, SearchInformation previous) {
		mIterationCommand = command;
		mPrevious = previous;
	}

	public byte getIterationCommand() {
		return mIterationCommand;
	}

	public SearchInformation getPrevious() {
		return mPrevious;
	}
}
