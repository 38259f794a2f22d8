/*
 * Mutable screen position in pixels, whose x and y are read and changed independently.
 */
package com.alvatec.common.data;

/**
 * A screen point in pixels.
 */
public class Point {

	private int mX;
	private int mY;

	/**
	 * No range check is made, so negative or off-screen values are kept as given.
	 */
	public Point(int x, int y) {
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public void setX(int x) {
		mX = x;
	}

	public int getY() {
		return mY;
	}

	public void setY(int y) {
		mY = y;
	}
}
