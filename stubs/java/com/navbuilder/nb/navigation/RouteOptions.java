// Stand-in for the NavBuilder library: route options (type, avoid features, vehicle).
package com.navbuilder.nb.navigation;

public class RouteOptions {
	private int mRouteType;
	private int mAvoidFeatures;
	private int mVehicleType;

	/** Fastest route (0), nothing avoided, by car (0). */
	public static RouteOptions getDefaultRouteOptions() {
		return new RouteOptions();
	}

	public int getRouteType() {
		return mRouteType;
	}

	public void setRouteType(int routeType) {
		mRouteType = routeType;
	}

	public void setAvoidFeatures(int avoidFeatures) {
		mAvoidFeatures = avoidFeatures;
	}

	public int getVehicleType() {
		return mVehicleType;
	}

	public void setVehicleType(int vehicleType) {
		mVehicleType = vehicleType;
	}
}
