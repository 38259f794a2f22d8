// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

/** How many events of one category start at one time (GPS seconds). */
public class EventSummary {

	private final String mCategoryCode;
	private final String mCategoryName;
	private final long mTime;
	private final int mCount;

	public EventSummary(String categoryCode, String categoryName, long time, int count) {
		mCategoryCode = categoryCode;
		mCategoryName = categoryName;
		mTime = time;
		mCount = count;
	}

	public String getCategoryCode() {
		return mCategoryCode;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public long getTime() {
		return mTime;
	}

	public int getCount() {
		return mCount;
	}
}
