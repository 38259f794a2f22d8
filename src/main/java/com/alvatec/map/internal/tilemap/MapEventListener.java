/*
 * Callbacks that the map code invokes for view changes, such as centre and zoom, resize, paint,
 * tracking, and traffic and route visibility, and for pin drop, selection, touch and drag events.
 * It also covers drawing and sizing pin bubbles and forwarding calls to the user's parameter and
 * POI extraction callbacks. Several pin methods return a boolean result to the caller.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;

public interface MapEventListener {
    public void onMapCenterAndZoomChange(double latitude, double longitude,
            double zoom, boolean animating, boolean byUserAction);

    public void onMapResize(int width, int height);

    public void onMapPaint(Canvas canvas);

    public void onMapTrackingChange(boolean tracking, boolean followMeMode);

    public void onTrafficVisibleChange(boolean showTraffic, boolean byUserAction);

    public void onTrafficIncidentsVisibleChange(boolean showTrafficIncidents, boolean byUserAction);

    public void onRouteVisibleChange(boolean showRoute, boolean byUserAction);

    public boolean onPinDropEvent(int x, int y);

    public void onPinSelectedEvent(int pinID);

    public void onPinDroppedEvent(int pinId);

    public boolean onPinTouched(int pinID, boolean inBubble);

    public boolean onPinDragRequest(int pinID);

    public boolean onPinDragEnd(int pinID, Coordinates dragEndCoords);

    /**
     * Receives the pin's screen point and returns a Rectangle; onPinBubbleDraw gets the same pin
     * ID and screen point together with the Canvas to draw on.
     */
    public Rectangle onPinBubbleGetRectangle(int pinID, int screenX,
            int screenY);

    public void onPinBubbleDraw(Canvas canvas, int pinID, int screenX,
            int screenY);

    public String callUserParameterCallbackListener(
            MapView.UserParameterCallbackListener listener, CustomLayer layer,
            int x, int y, int z, String quadKey, int size, Object userData);

    public void callPoiExtractionCallbackListener(
            MapView.POIExtractionCallbackListener listener, POILayer layer, byte[] data);

    public void onPinTrafficBubbleTouched(TrafficIncident trafficIncident);
}
