package com.alvatec.common.data;

/**
 * Where a search looks: around a center and, if a bounding box is given, within it.
 */
public class SearchRegion {

	private final Coordinates mCenter;
	private final BoundingBox mBoundingBox;

	/**
	 * @param boundingBox may be null
	 */
	public SearchRegion(Coordinates center, BoundingBox boundingBox) {
		// Both values are stored as given and never changed. getBoundingBox returns null when no
		// box was passed.
		mCenter = center;
		mBoundingBox = boundingBox;
	}

	public Coordinates getCenter() {
		return mCenter;
	}

	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}
}
