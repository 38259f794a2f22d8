/*
 * Holds the string keys passed to Resource.getString to fetch localized text, grouped by where the
 * text is used; the private constructor keeps it a constants-only holder.
 */
package com.alvatec.map.internal.resource;

public final class StringID
{
	//MapLayer data
	public static final String TRAFFIC_ACCIDENT = "traffic_accident";
	public static final String TRAFFIC_CONGESTION = "traffic_congestion";
	public static final String TRAFFIC_DISABLED_VEHICLE = "traffic_disabled_vehicle";
	public static final String TRAFFIC_ROAD_HAZARD = "traffic_road_hazard";
	public static final String TRAFFIC_UNSCHEDULED_CONSTRUCTION = "traffic_unscheduled_construction";
	public static final String TRAFFIC_SCHEDULED_CONSTRUCTION = "traffic_scheduled_construction";
	public static final String TRAFFIC_PLANNED_EVENT = "traffic_planned_event";
	public static final String TRAFFIC_MASS_TRANSIT = "traffic_mass_transit";
	public static final String TRAFFIC_OTHER_NEWS = "traffic_other_news";
	public static final String TRAFFIC_MISCELLANEOUS_EVENT = "traffic_miscellaneous_event";
	
	//Placemark data
	public static final String PIN_INFO_NOT_AVAILABLE = "pin_info_not_available";
	public static final String PIN_GETTING_ADDRESS = "pin_getting_address";
    public static final String PIN_DRAG_TO_MOVE = "pin_drag_to_move";
    public static final String PIN_DROPPED = "pin_dropped";
    public static final String CURRENT_LOCATION = "current_location";

    /**
     * Prevents instantiation; only the constants are meant to be used.
     */
    private StringID()
    {
    }
}
