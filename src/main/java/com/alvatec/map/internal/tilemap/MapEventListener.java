package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;

public interface MapEventListener {
    public void onMapCenterAndZoomChange(double longitude, double latitude,
            double zoom, boolean true1, boolean true2);

    public void onMapResize(int width, int height);

    public void onMapPaint(Canvas canvas);

    public void onMapTrackingChange(boolean value1, boolean value2);

    public void onTrafficVisibleChange(boolean value1, boolean value2);

    public void onTrafficIncidentsVisibleChange(boolean value1, boolean value2);

    public void onRouteVisibleChange(boolean value1, boolean value2);

    public boolean onPinDropEvent(int pinID, int style);

    public void onPinSelectedEvent(int pinID);

    public void onPinDroppedEvent(int pinId);

    public boolean onPinTouched(int value, boolean pinSelected);

    public boolean onPinDragRequest(int pinID);

    public boolean onPinDragEnd(int pinID, Coordinates dragEndCoords);

    public Rectangle onPinBubbleGetRectangle(int pinID, int screenX,
            int screenY);

    public void onPinBubbleDraw(Canvas canvas, int screenX, int screenY,
            int pinID);

    public String callUserParameterCallbackListener(
            MapView.UserParameterCallbackListener listener, CustomLayer layer,
            int depth, int bubbleType, int key, String text, int x, Object y);

    public void callPoiExtractionCallbackListener(
            MapView.POIExtractionCallbackListener listener, POILayer layer, byte[] data);

    public void onPinTrafficBubbleTouched(TrafficIncident trafficIncident);
}
