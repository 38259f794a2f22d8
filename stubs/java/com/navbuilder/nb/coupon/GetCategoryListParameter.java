// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.data.GPSPoint;

/** Asks for the broad categories near a position, the categories of one broad category, or the sub-categories of one category. */
public class GetCategoryListParameter {

	private String mBroadCategoryName;
	private String mCategoryName;
	private GPSPoint mPosition;

	public void setBroadCategoryName(String name) {
		mBroadCategoryName = name;
	}

	String getBroadCategoryName() {
		return mBroadCategoryName;
	}

	public void setCategoryName(String name) {
		mCategoryName = name;
	}

	String getCategoryName() {
		return mCategoryName;
	}

	public void setPosition(GPSPoint position) {
		mPosition = position;
	}

	GPSPoint getPosition() {
		return mPosition;
	}
}
