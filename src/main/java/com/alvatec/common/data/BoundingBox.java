package com.alvatec.common.data;

/**
 * A latitude/longitude box given by two opposite corners (point1 top left, point2 bottom right).
 */
public class BoundingBox {

	private final Coordinates mPoint1;
	private final Coordinates mPoint2;

	public BoundingBox(Coordinates point1, Coordinates point2) {
		mPoint1 = point1;
		mPoint2 = point2;
	}

	public Coordinates getPoint1() {
		return mPoint1;
	}

	public Coordinates getPoint2() {
		return mPoint2;
	}

	/**
	 * @return true if the point lies inside the box (edges included), whichever corners were given.
	 */
	public boolean containsPoint(Coordinates point) {
		double lat = point.getLatitude();
		double lon = point.getLongitude();
		return lat >= Math.min(mPoint1.getLatitude(), mPoint2.getLatitude())
				&& lat <= Math.max(mPoint1.getLatitude(), mPoint2.getLatitude())
				&& lon >= Math.min(mPoint1.getLongitude(), mPoint2.getLongitude())
				&& lon <= Math.max(mPoint1.getLongitude(), mPoint2.getLongitude());
	}
}
