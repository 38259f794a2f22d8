package com.alvatec.common.data;

/**
 * A rectangle in pixels: left, top, width and height.
 */
public class Rectangle {

	private int mLeft;
	private int mTop;
	private int mWidth;
	private int mHeight;

	public Rectangle() {
	}

	public Rectangle(int left, int top, int width, int height) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Sets the rectangle from its corners.
	 */
	public void set(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		// Right and bottom are exclusive: set(10, 20, 30, 50) gives width 20 and height 30.
		mWidth = right - left;
		mHeight = bottom - top;
	}

	public void set(Rectangle r) {
		mLeft = r.mLeft;
		mTop = r.mTop;
		mWidth = r.mWidth;
		mHeight = r.mHeight;
	}

	/**
	 * The clone is independent, so later setters on either rectangle do not affect the other.
	 */
	public Rectangle makeClone() {
		return new Rectangle(mLeft, mTop, mWidth, mHeight);
	}

	public int getLeft() {
		return mLeft;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public boolean isPointInRectangle(int x, int y) {
		// Half-open: the left and top edges are inside, the right and bottom edges are not. With
		// zero width or height no point is inside.
		return x >= mLeft && x < mLeft + mWidth && y >= mTop && y < mTop + mHeight;
	}

	/**
	 * @return true if the rectangle (x, y, width, height) overlaps this one.
	 */
	public boolean intersects(int x, int y, int width, int height) {
		// Strict comparisons: rectangles that only share an edge do not intersect. For example,
		// (0, 0, 10, 10) and (10, 0, 5, 5) do not.
		return x < mLeft + mWidth && mLeft < x + width && y < mTop + mHeight && mTop < y + height;
	}

	public boolean intersects(Rectangle r) {
		return intersects(r.mLeft, r.mTop, r.mWidth, r.mHeight);
	}

	/**
	 * @return true if the rectangle (x, y, width, height) lies wholly inside this one.
	 */
	public boolean contains(int x, int y, int width, int height) {
		// Shared edges count as inside, so a rectangle contains itself.
		return x >= mLeft && y >= mTop && x + width <= mLeft + mWidth && y + height <= mTop + mHeight;
	}

	@Override
	public String toString() {
		return "(" + mLeft + ", " + mTop + ", " + mWidth + " x " + mHeight + ")";
	}
}
