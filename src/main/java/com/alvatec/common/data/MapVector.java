package com.alvatec.common.data;

/**
 * A line-of-sight distance with its heading, as {@code MapUtils.mapDistance} computes them.
 */
public class MapVector {

	private final double mDistance;
	private final double mHeading;

	public MapVector(double distance, double heading) {
		mDistance = distance;
		mHeading = heading;
	}

	public double getDistance() {
		return mDistance;
	}

	public double getHeading() {
		return mHeading;
	}
}
