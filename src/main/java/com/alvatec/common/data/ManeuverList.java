package com.alvatec.common.data;

/**
 * A route the route layer can show: the route id the map server knows it by, and its bounding box.
 */
public class ManeuverList {

	private final byte[] mRouteID;
	private final BoundingBox mBoundingBox;

	public ManeuverList(byte[] routeID, BoundingBox boundingBox) {
		mRouteID = routeID;
		mBoundingBox = boundingBox;
	}

	public byte[] getRouteID() {
		return mRouteID;
	}

	public BoundingBox routeBoundingBox() {
		return mBoundingBox;
	}
}
