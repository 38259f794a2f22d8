// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.data;

/** A traffic incident: severity (-1 when it is not to be shown), incident type, road and description. */
public class TrafficIncidentPlace extends Place {

	private final int mSeverity;
	private final int mType;
	private final String mRoad;
	private final String mDescription;

	public TrafficIncidentPlace(MapLocation location, int severity, int type, String road, String description) {
		super(road, location);
		mSeverity = severity;
		mType = type;
		mRoad = road;
		mDescription = description;
	}

	public int getSeverity() {
		return mSeverity;
	}

	public int getType() {
		return mType;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getDescription() {
		return mDescription;
	}
}
