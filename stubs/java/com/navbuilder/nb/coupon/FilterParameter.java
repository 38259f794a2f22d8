// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.search.SearchParameters;

import java.util.ArrayList;
import java.util.List;

/** What a coupon or store search asks for: the centre, the filter's key/value pairs, the page size and which page. */
abstract class FilterParameter {

	private final List<Pair> mPairs = new ArrayList<Pair>();
	private GPSPoint mPosition;
	private int mDesiredResultCount = 10;
	private byte mIterationCommand = SearchParameters.ITERATION_START;
	private Object mIterationState;

	FilterParameter() {
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	FilterParameter(FilterParameter other) {
		mPairs.addAll(other.mPairs);
		mPosition = other.mPosition;
		mDesiredResultCount = other.mDesiredResultCount;
		mIterationCommand = other.mIterationCommand;
		mIterationState = other.mIterationState;
	}

	public void addSearchFilterPair(String key, String value) {
		mPairs.add(new Pair(key, value));
	}

	List<Pair> getSearchFilterPairs() {
		return mPairs;
	}

	public void setPosition(GPSPoint position) {
		mPosition = position;
	}

	GPSPoint getPosition() {
		return mPosition;
	}

	public void setDesiredResultCount(int count) {
		mDesiredResultCount = count;
	}

	int getDesiredResultCount() {
		return mDesiredResultCount;
	}

	/** @param command SearchParameters.ITERATION_NEXT or ITERATION_PREVIOUS from the page whose result state is set */
	public void setIterationCommand(byte command) {
		mIterationCommand = command;
	}

	byte getIterationCommand() {
		return mIterationCommand;
	}

	public void setIterationState(Object state) {
		mIterationState = state;
	}

	Object getIterationState() {
		return mIterationState;
	}
}
