/*
 * Static helpers that report map actions to analytics, start App2App navigation, read packaged
 * icons and voice clips, and do spatial math; no method keeps state between calls. navigateTo
 * checks its arguments, builds a RouteOptions only for a NavInvocationEvent, uploads it, then
 * turns the destination into an ampersand-led query string for the context's App2App handler.
 * isNavigationAvailable and navigateTo each log an NbiQALogger call with byte 0 on entry and byte
 * 1 on exit. Icon and voice lookups build a file name and read it from Resource.RESOURCE_FILE
 * through an Unpacker.
 */
package com.alvatec.map.android;

import android.graphics.Bitmap;

import com.navbuilder.nb.analytics.AnalyticsManager;
import com.navbuilder.nb.analytics.CouponActionEvent;
import com.navbuilder.nb.analytics.NavInvocationEvent;
import com.navbuilder.nb.navigation.RouteOptions;
import com.navbuilder.util.MathUtil;
import com.navbuilder.util.Spatial;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.MapVector;
import com.alvatec.common.data.Place;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.common.internal.util.Unpacker;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.coupons.data.Store;
import com.alvatec.coupons.data.internal.CouponDataFactory;
import com.alvatec.map.internal.resource.Resource;

/**
 * The MapUtils class provides various map helper functionalities, such as map
 * spatial routines, navigation invocation and analytics.
 * <p>
 */
public class MapUtils
{

    public final static int ROUTING_ICON_SMALL = 1;
    public final static int ROUTING_ICON_MEDIUM = 2;
    public final static int ROUTING_ICON_LARGE = 4;


    /**
     * createRouteOptions matches these names ignoring case; a string matching none of them leaves
     * the default route type or vehicle in place.
     */
    private static final String ROUTE_TYPE_FASTEST = "fastest";
    private static final String ROUTE_TYPE_SHORTEST = "shortest";
    private static final String ROUTE_TYPE_EASIEST = "easiest";
    private static final String ROUTE_TRANSPORT_CAR = "car";
    private static final String ROUTE_TRANSPORT_TRUCK = "truck";
    private static final String ROUTE_TRANSPORT_BICYCLE = "bicycle";
    private static final String ROUTE_TRANSPORT_PEDESTRIAN = "pedestrian";

    /**
     * Each of these characters found in the avoid string sets one bit in createRouteOptions;
     * matching is case-sensitive and any other character is skipped.
     */
    private static final char ROUTE_AVOID_HIGHWAYS = 'H';
    private static final char ROUTE_AVOID_TOLLS = 'T';
    private static final char ROUTE_AVOID_CAR_POOLS = 'C';
    private static final char ROUTE_AVOID_FERRIES = 'F';

    /**
     * Every prefix starts with '&', so the finished message begins with "&commands=" and each
     * field follows as another ampersand-joined pair.
     */
    private static final String T_COMMANDS = "&commands=";
    private static final String T_IMMEDIATE = "&immediate=";
    private static final String T_LAT = "&lat=";
    private static final String T_LON = "&lon=";
    private static final String T_AIRPORT = "&airportcode=";
    private static final String T_NAME = "&name=";
    private static final String T_STREET = "&street=";
    private static final String T_CITY = "&city=";
    private static final String T_STATE = "&state=";
    private static final String T_ZIP = "&postal=";
    private static final String T_COUNTRY = "&country=";
    private static final String T_NAVTYPE = "&navroutetype=";
    private static final String T_NAVAVOID = "&navavoid=";
    private static final String T_NAVMODE = "&navvehicletype=";

    /**
     * recordCouponAnalyticsEvent accepts only these three values and rejects any other event type.
     */
    public final static String COUPON_ANALYTICS_EVENT_VIEW_DETAILS = "view";
    public final static String COUPON_ANALYTICS_EVENT_CALL = "call";
    public final static String COUPON_ANALYTICS_EVENT_NAVIGATE = "navigate";


    /**
     * App2App has the capability to request navigation services of other installed applications.
     * These methods will query or invoke the App2App service.
     *
     * @param context
     * @return true if the App2App service is available. false otherwise.
     */
    public static boolean isNavigationAvailable(NBIContext context)
    {
        // The entry log (byte 0) pairs with the exit log below (byte 1), which also carries the
        // result.
        NbiQALogger.logNbiApiCall((byte) 0, "Route.isNavigationAvailable()", "");

        if (context == null)
        {
            // Checked before the cast below, which would otherwise fail on a null context.
            throw new IllegalArgumentException("context cannot be null.");
        }

        NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();

        // The same flag is sent in the analytics event and returned, so each call also uploads an
        // event.
        boolean isAvailable = contextImpl.isApp2AppAvailable();

        String platformStr = "Android";
        String carrierStr = context.getCarrier();
        String versionStr = context.getNbiVersion();

        NavInvocationEvent invocation = new NavInvocationEvent(platformStr, carrierStr, versionStr, isAvailable);

        // The event is logged and then uploaded at once, on every call.
        AnalyticsManager.logNavInvocationEvent(invocation);
        AnalyticsManager.upload();

        NbiQALogger.logNbiApiCall((byte) 1, "Route.isNavigationAvailable()",
                String.valueOf(isAvailable));

        return isAvailable;
    }

    /**
     * Invoke the App2App navigation service by specifying a destination place < br><br>
     *
     * @param context
     * @param destination The destination place
     * @param navtype     {@link ROUTE_TYPE_FASTEST}, {@link ROUTE_TYPE_SHORTEST}, {@link ROUTE_TYPE_EASIEST}
     * @param avoid       {@link ROUTE_AVOID_TOLLS}, {@link ROUTE_AVOID_HIGHWAYS}, {@link ROUTE_AVOID_CAR_POOLS}, {@link ROUTE_AVOID_FERRIES}
     * @param vehicle     {@link ROUTE_TRANSPORT_CAR}, {@link ROUTE_TRANSPORT_TRUCK}, {@link ROUTE_TRANSPORT_BICYCLE}, {@link ROUTE_TRANSPORT_PEDESTRIAN}
     * @param immediate   true if the user should start navigation immediately. false if the user reviews the route before start navigation.
     */
    public static void navigateTo(NBIContext context,
                                  Place destination,
                                  String navtype,
                                  String avoid,
                                  String vehicle,
                                  boolean immediate)
    {
        NbiQALogger.logNbiApiCall((byte) 0, "Route.navigateTo()", "");

        // Only null is rejected here; empty navtype, avoid or vehicle strings pass and are simply
        // left out of the message below.
        if (context == null || destination == null
                || navtype == null
                || avoid == null
                || vehicle == null)
        {
            throw new IllegalArgumentException("Arguments cannot be null.");
        }

        String platformStr = "Android";
        String carrierStr = context.getCarrier();
        String versionStr = context.getNbiVersion();

        // The cast needs Place's internal object to be a navbuilder Place.
        com.navbuilder.nb.data.Place nbPlace = (com.navbuilder.nb.data.Place) destination.getInternalObject();

        // These options feed only the analytics event; the App2App message below carries the raw
        // navtype, avoid and vehicle strings.
        RouteOptions routeOpt = createRouteOptions(navtype, avoid, vehicle);

        NavInvocationEvent invocation = new NavInvocationEvent(platformStr, carrierStr, versionStr, nbPlace, routeOpt);

        AnalyticsManager.logNavInvocationEvent(invocation);
        AnalyticsManager.upload();


        StringBuffer sb = new StringBuffer();

        // The navigation command 'N' always comes first, followed by the immediate flag as 'T' or
        // 'F'.
        sb.append(T_COMMANDS).append('N');

        if (immediate)
        {
            sb.append(T_IMMEDIATE).append('T');
        }
        else
        {
            sb.append(T_IMMEDIATE).append('F');
        }

        // A missing location becomes a fresh MapLocation, so the field checks below never call a
        // method on null.
        MapLocation location = destination.getLocation() != null ? destination.getLocation() : new MapLocation();

        // -999 marks an unset coordinate, the same value defaultConfigurationFromPlace uses; both
        // must be set, e.g. lat 40.1 with lon -999 adds neither.
        if (location.getLatitude() != -999 && location.getLongitude() != -999)
        {
            sb.append(T_LAT).append(location.getLatitude());
            sb.append(T_LON).append(location.getLongitude());
        }

        // The airport code is appended as is, while name and address fields pass through
        // Place.makeStringForApp2App.
        if (location.getAirport() != null && location.getAirport().length() > 0)
        {
            sb.append(T_AIRPORT).append(location.getAirport());
        }

        if (destination.getName() != null && destination.getName().length() > 0)
        {
            sb.append(T_NAME).append(Place.makeStringForApp2App(destination.getName()));
        }

        if (location.getStreet() != null && location.getStreet().length() > 0)
        {
            // The street value is prefixed with the address and a space when the address is
            // non-empty, e.g. "12" and "Main St" give "12 Main St" before conversion; an address
            // with no street is dropped.
            sb.append(T_STREET).append(Place.makeStringForApp2App((location.getAddress() != null && location.getAddress().length() > 0 ? location.getAddress() + " " : "") + location.getStreet()));
        }

        if (location.getCity() != null && location.getCity().length() > 0)
        {
            sb.append(T_CITY).append(Place.makeStringForApp2App(location.getCity()));
        }

        if (location.getState() != null && location.getState().length() > 0)
        {
            sb.append(T_STATE).append(Place.makeStringForApp2App(location.getState()));
        }

        if (location.getPostalCode() != null && location.getPostalCode().length() > 0)
        {
            sb.append(T_ZIP).append(Place.makeStringForApp2App(location.getPostalCode()));
        }

        if (location.getCountry() != null && location.getCountry().length() > 0)
        {
            sb.append(T_COUNTRY).append(Place.makeStringForApp2App(location.getCountry()));
        }

        // Route type, avoid flags and vehicle go into the message unconverted.
        if (navtype != null && navtype.length() > 0)
        {
            sb.append(T_NAVTYPE).append(navtype);
        }


        if (avoid != null && avoid.length() > 0)
        {
            sb.append(T_NAVAVOID).append(avoid);
        }

        if (vehicle != null && vehicle.length() > 0)
        {
            sb.append(T_NAVMODE).append(vehicle);
        }

        NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();
        // The whole message goes to the context as one string; nothing is returned to the caller.
        contextImpl.processApp2AppMessage(new String(sb));

        NbiQALogger.logNbiApiCall((byte) 1, "Route.navigateTo()", "");
    }

    private static RouteOptions createRouteOptions(String navtype, String avoid, String vehicle)
    {
        // Starting from the defaults lets an unrecognised navtype or vehicle keep the default
        // value.
        RouteOptions routeOpt = RouteOptions.getDefaultRouteOptions();

        int type = routeOpt.getRouteType();

        if (navtype.equalsIgnoreCase(ROUTE_TYPE_EASIEST))
        {
            // easiest maps to 2, fastest to 0 and shortest to 1.
            type = 2;
        }
        else if (navtype.equalsIgnoreCase(ROUTE_TYPE_FASTEST))
        {
            type = 0;
        }
        else if (navtype.equalsIgnoreCase(ROUTE_TYPE_SHORTEST))
        {
            type = 1;
        }

        routeOpt.setRouteType(type);

        int avoidOpt = 0;

        // Bits are ORed, so "HT" gives 4 | 2 = 6, and repeating a character changes nothing.
        for (int i = 0; i < avoid.length(); i++)
        {
            char a = avoid.charAt(i);

            // map each avoid flag character to its route option bit
            switch (a)
            {
                case ROUTE_AVOID_CAR_POOLS:
                    avoidOpt |= 1;
                    break;
                case ROUTE_AVOID_FERRIES:
                    avoidOpt |= 0x10;
                    break;
                case ROUTE_AVOID_HIGHWAYS:
                    avoidOpt |= 4;
                    break;
                case ROUTE_AVOID_TOLLS:
                    avoidOpt |= 2;
                    break;
            }

        }

        // The mask starts at 0, not at the defaults, so an empty avoid string turns every avoid
        // feature off.
        routeOpt.setAvoidFeatures(avoidOpt);

        int vhc = routeOpt.getVehicleType();

        // bicycle maps to 2, car to 0, pedestrian to 3 and truck to 1.
        if (vehicle.equalsIgnoreCase(ROUTE_TRANSPORT_BICYCLE))
        {
            vhc = 2;
        }
        else if (vehicle.equalsIgnoreCase(ROUTE_TRANSPORT_CAR))
        {
            vhc = 0;
        }
        else if (vehicle.equalsIgnoreCase(ROUTE_TRANSPORT_PEDESTRIAN))
        {
            vhc = 3;
        }
        else if (vehicle.equalsIgnoreCase(ROUTE_TRANSPORT_TRUCK))
        {
            vhc = 1;
        }

        routeOpt.setVehicleType(vhc);

        return routeOpt;
    }


    /**
     * This method gets an image which be replaced with maneuver icons while navigating on the map
     * <p>
     *
     * @param nbiContext      app context
     * @param routingIconName name of the navigation maneuver icon image
     * @return the image as a Bitmap
     */
    public static Bitmap getRoutingIconImage(NBIContext nbiContext, String routingIconName)
    {
        NBIContextImpl contextImpl = (NBIContextImpl) nbiContext.getInternalObject();

        Unpacker unpacker = new Unpacker(contextImpl.getAppContext(), Resource.RESOURCE_FILE);

        // Screen density picks the size prefix: above 1.0 gives "large", below gives "small",
        // exactly 1.0 stays "medium"; e.g. density 1.5 and name "arrow" read "large-arrow.png".
        float density = contextImpl.getAppContext().getResources().getDisplayMetrics().density;

        String ssize = "medium";

        if (density > 1.0f)
        {
            ssize = "large";
        }
        else if (density < 1.0f)
        {
            ssize = "small";
        }

        String name = ssize + "-" + routingIconName + ".png";

        return unpacker.getNavImage(name);
    }

    /**
     * Computes the line-of-sight distance and heading between two coordinates.
     * <p>
     *
     * @param coor1 first point as a {@link Coordinates} object
     * @param coor2 second point as a {@link Coordinates} object
     * @return a {@link MapVector} holding the distance and heading.
     */
    public static MapVector mapDistance(Coordinates coor1, Coordinates coor2)
    {

        // A one-element array acts as an out parameter: losDistance returns the distance and
        // writes its second result into magnitude[0], which becomes the vector's second value.
        double magnitude[] = new double[1];

        double distance = Spatial.losDistance(coor1.getLatitude(), coor1.getLongitude(), coor2.getLatitude(),
                coor2.getLongitude(), magnitude);

        return new MapVector(distance, magnitude[0]);

    }

    public static double projectLongitudeToCartesian(double lon)
    {
        // Maps longitude linearly onto 0 to 1: -180 gives 0, 0 gives 0.5, 180 gives 1.
        return (lon + 180) / 360;
    }

    public static double projectLatitudeToCartesian(double lat)
    {
        double sinlat = Math.sin(Math.toRadians(lat));
        // Mercator-style y: latitude 0 gives sin 0, log(1) = 0 and so 0.5; northern latitudes give
        // less than 0.5. At 90 the ratio divides by zero, and at -90 it is zero.
        return 0.5 - MathUtil.log((1.0 + sinlat) / (1.0 - sinlat)) / (4.0 * Math.PI);
    }

    /**
     * <b>Internal Use Only</b><br>
     */
    public static void recordCouponAnalyticsEvent(NBIContext context, String type, Coupon coupon, Store store)
    {

        // The coupon is required; the store is optional and is attached only when given.
        if (coupon == null)
        {
            throw new IllegalArgumentException("coupon is null");
        }

        // equals is called on the constants, so a null type just counts as invalid; matching is
        // case-sensitive.
        boolean isTypeValid = COUPON_ANALYTICS_EVENT_VIEW_DETAILS.equals(type)
                || COUPON_ANALYTICS_EVENT_CALL.equals(type)
                || COUPON_ANALYTICS_EVENT_NAVIGATE.equals(type);

        if (!isTypeValid)
        {
            throw new IllegalArgumentException("event is invalid.");
        }

        // The public coupon is converted to its navbuilder form before the event is built.
        com.navbuilder.nb.coupon.Coupon nbCoupon = CouponDataFactory.buildNBCoupon(coupon);

        CouponActionEvent couponActionEvent = new CouponActionEvent(type, nbCoupon);

        if (store != null)
        {
            couponActionEvent.setStore(CouponDataFactory.buildNBStore(store));
        }

        AnalyticsManager.logCouponActionEvent(couponActionEvent);
        // Like the navigation events, the coupon event is uploaded at once after logging.
        AnalyticsManager.upload();
    }

    /**
     * <b>Internal Use Only</b><br>
     */
    public static byte[] getNavigationVoice(NBIContext context, String name)
    {
        NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();

        Unpacker unpacker = new Unpacker(contextImpl.getAppContext(), Resource.RESOURCE_FILE);

        // The ".aac" extension is added to the name, and the clip is read from the mapres resource
        // source.
        String file = name + ".aac";

        return unpacker.getNavVoice(file, NBIContextImpl.ResSource.mapres);
    }


}
