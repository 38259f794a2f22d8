package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.ManeuverList;
import com.alvatec.common.data.Point;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.data.TrafficIncident;
import com.alvatec.location.Location;
import com.alvatec.map.internal.tilemap.DebugFormatter;
import com.alvatec.map.internal.tilemap.TileMapConstant;

/**
 * This view displays a map area, with zoom and pan functions.
 */
public class MapView extends ViewGroup {
	/**
	 * Map view type: the basic map view with named map features.
	 */
	public static final int VIEW_MAP = 0x01;

	/**
	 * Map view type: a satellite photo of the map.
	 */
	public static final int VIEW_SATELLITE = 0x02;

	/**
	 * Map view type: a combination of photo and map view.
	 */
	public static final int VIEW_HYBRID = 0x04;
	/**
	 * @hide
	 */
	public static final int NBI_VIEW_LOCATION_ZOOM = 15;
	/**
	 * @hide
	 */
	public static final int NBI_NO_ZOOM_CHANGE = 0;
	/**
	 * @hide
	 */
	public static final int NBI_LAYER_BASE = 1;
	/**
	 * @hide
	 */
	public static final int NBI_LAYER_OVERLAY = 2;
	/**
	 * @hide
	 */
	public static final int NBI_LAYER_OVERLAY_LABELS = 3;
	/**
	 * @hide
	 */
	public static final int NBI_LAYER_OVERLAY_POI = 4;
	/**
	 * @hide
	 */
	public static final int NBI_LAYER_OVERLAY_PIN = 5;

	/**
	 * maximum longitude value
	 */
	public static final double MAX_LONGITUDE       = 180.0;
	/**
	 * minimum longitude value
	 */
	public static final double MIN_LONGITUDE       = -180.0;
	/**
	 * maximum latitude value
	 */
	public static final double MAX_LATITUDE        = 90.0;
	/**
	 * minimum latitude value
	 */
	public static final double MIN_LATITUDE        = -90.0;
	/**
	 * Marker value for the minimum zoom level.
	 */
	public static final int MIN_ZOOM_LEVEL         = -1;
	/**
	 * Marker value for the maximum zoom level.
	 */
	public static final int MAX_ZOOM_LEVEL         = -2;

	/**
	 * Notifies the user whenever layer visibility changes.
	 *
	 */
	public interface OnLayerVisibleChangeListener {

		/**
		 * @hide
		 */
		public boolean onTrafficVisibleChange(MapView mv, boolean showTraffic, boolean byUserAction);

		/**
		 * @hide
		 */
		public boolean onRouteVisibleChange(MapView mv, boolean showRoute, boolean byUserAction);

		/**
		 * @hide
		 */
		public boolean onTrafficIncidentsVisibleChange(MapView mv, boolean onOff, boolean userAction);
	}
	public void setOnTouchListener(View.OnTouchListener l)
	{
		// Touch listeners are registered on the tile map view child, not on the MapView itself.
		mTileMapView.setOnTouchListener(l);
	}

	/**
	 * Notifies the user about changes of the map center and zoom.
	 */
	public interface OnMapCenterAndZoomChangeListener
	{
		public boolean onMapCenterAndZoomChange(MapView mv, double lat, double lon, double newZoom, boolean animate, boolean byUserAction);
	}
	/**
	 * This interface notifies the user that the map is about to be resized, to
	 * permit customized display.
	 * 
	 * 
	 */
	public interface OnMapResizeListener
	{
		public boolean onMapResize(MapView mv, int newWidth, int newHeight);
	}

	/**
	 * This interface notifies the user that the map is about to be repainted,
	 * to permit customized display.
	 * 
	 * 
	 */
	public interface OnMapPaintListener
	{
		public boolean onMapPaint(MapView mv, Canvas canvas);
	}

	/**
	 * Receives key events of the map.
	 */
	public interface OnKeyEventListener
	{
		public boolean onKeyDown(MapView mv, int keyCode, KeyEvent event);

		public boolean onKeyUp(MapView mv, int keyCode, KeyEvent event);

		public boolean onKeyMultiple(MapView mv, int keyCode, int repeatCount, KeyEvent event);

		public boolean onKeyLongPress(MapView mv, int keyCode, KeyEvent event);

		public boolean onKeyPreIme(MapView mv, int keyCode, KeyEvent event);

		public boolean onKeyShortcut(MapView mv, int keyCode, KeyEvent event);

		public boolean onKeyDirectionalDown(MapView mv, int keyCode);

		public boolean onKeyDirectionalUp(MapView mv, int keyCode);

		public boolean onKeyDirectionalLongPress(MapView mv, int keyCode);
	}

	/**
	 * Receives pin related events of the map.
	 */
	public interface OnPinEventListener
	{
		public boolean onPinDrop(MapView mv, int x, int y);

		public void onPinDropped(MapView mv, int pinID);

		public void onPinSelected(MapView mv, int pinID);

		public boolean onPinTouched(MapView mv, int pinID, boolean inBubble);

		public boolean onPinDragRequest(MapView mv, int pinID);

		public boolean onPinDragEnd(MapView mv, int pinID, Coordinates moveTo);

		public Rectangle onPinBubbleGetRectangle(MapView mv, int pinID, int x, int y);

		public void onPinBubbleDraw(MapView mv, Canvas canvas, int pinID, int x, int y);

		public void onPinTrafficBubbleTouched(MapView mv, TrafficIncident incident);
	}

	public interface POIExtractionCallbackListener
	{
		public void poiExtractionCallback(MapView mv, POILayer poiLayer, byte[] poiData);
	}

	public interface UserParameterCallbackListener
	{
		/**
		 * Called when the value of a user parameter is needed for the URL of
		 * an image.
		 * 
		 * @param aX
		 *        is the x value
		 *        
		 * @param aY
		 *        is the y value
		 *        
		 * @param aZoomLevel
		 *        Describes the image zoom level
		 *        
		 * @param aName
		 *        is the name of the parameter
		 *        
		 * @param tileSize
		 *        the tile size value
		 *        
		 * @param aObjectData
		 *        is the object specified when the layer was added.
		 *        
		 * @return the value of the parameter.
		 */
		public String userParameterCallback(MapView mv, CustomLayer layer, int aX, int aY, int aZoomLevel, String aName, int tileSize, Object aObjectData);
	}

	private static final String TAG = "MapView";
	private static final int MAX_CHILDREN = 4;

	/**
	 * These codes are matched against Message.arg1 by MapHandler, not against Message.what.
	 */
	private static final int MESSAGE_UPDATE_BUTTONS = 1000;
	private static final int MESSAGE_INVALIDATE = 1001;
	private static final int MESSAGE_DESTROY = 1002;

	/** The base map display layer */
	private TileMapView mTileMapView;
	/** Layer to facilitate display and control of built-in buttons */
	private ButtonsLayer mButtonsLayer;
	/** Handler to dispatch window related messages. */
	private Handler mHandler;
	/** The URL the map was made with, shown with its first configuration (a map needs one to show anything). */
	private String mMapURL;

	/**
	 * This handler is a static nested class, so it holds no implicit reference to the enclosing
	 * MapView. Its only references are the explicit fields, which are cleared on MESSAGE_DESTROY.
	 */
	static class MapHandler extends Handler {
		MapView mv;
		TileMapView tmv;
		ButtonsLayer bl;

		MapHandler(MapView mv, TileMapView tmv, ButtonsLayer bl) {
			this.mv = mv;
			this.tmv = tmv;
			this.bl = bl;
		}

		@Override
			public void handleMessage(Message msg) {
				// Message codes are read from arg1, not from what, so a sender must put
				// MESSAGE_INVALIDATE, MESSAGE_UPDATE_BUTTONS or MESSAGE_DESTROY in arg1. Any other
				// value is ignored, and super.handleMessage still runs for every message.
				switch (msg.arg1) {
					case MESSAGE_INVALIDATE:
						tmv.invalidate();
						break;

					case MESSAGE_UPDATE_BUTTONS:
						bl.updateButtons();
						break;

					// Teardown runs only if the tile map view has no map control at the moment the
					// message is handled. Otherwise the destroy message leaves the view, the map
					// view and the buttons layer in place.
					case MESSAGE_DESTROY:
						if (tmv.getTileMapControl() != null)
							break; // a new configuration replaced only the map control
						// cleanup() detaches the map view and drops the MapView's buttons layer
						// and handler. The handler then clears its own three fields, so it no
						// longer keeps those objects reachable.
						mv.cleanup();
						mv = null;
						tmv = null;
						bl = null;
						break;

					default:
						break;
				}
				super.handleMessage(msg);
			}
	}

	/**
	 * Called by MapHandler on MESSAGE_DESTROY. mTileMapView keeps its reference but is no longer a
	 * child. Because mButtonsLayer becomes null, onLayout returns at its guard from then on.
	 */
	void cleanup() {
		removeView(mTileMapView);
		mButtonsLayer = null;
		mHandler = null;
	}

	/**
	 * Creates a new map view and initializes all model data.
	 * 
	 * @param context
	 *        The application context with which the view is to be associated.
	 * 
	 * @throws IllegalArgumentException
	 *         if context is null.
	 */
	public MapView( Context context ) {
		// super(...) must be the first statement, so the null check can only come after it.
		super(context);
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		initMapView(context);
	}

	/**
	 * Constructor - creates a MapView with the specified context and set of
	 * parameters. Supports the use of the MapView in XML layouts.
	 * 
	 * @param context
	 * @param attributeSet
	 *        XML attributes representing parameters to the MapView.
	 * 
	 * @throws IllegalArgumentException
	 */
	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		// The XML-inflation constructor also rejects a null attribute set.
		if (attributeSet == null) {
			throw new IllegalArgumentException("Invalid attributeSet");
		}

		initMapView(context);
	}

	MapView(Context context, MapConfiguration configuration) {
		super(context);
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		if (configuration == null) {
			throw new IllegalArgumentException("Invalid map configuration");
		}

		initMapView(context);
		// The configuration is applied only after initMapView has created the map view and the
		// buttons layer, which setConfiguration uses.
		setConfiguration(configuration);
	}

	MapView(Context context, String mapURL) {
		super(context);
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		if (mapURL == null) {
			throw new IllegalArgumentException("Invalid map url");
		}

		initMapView(context);
		// The URL is held until the first setConfiguration. Until then the map view has no
		// configuration and the URL is not applied.
		mMapURL = mapURL;
	}

	void initMapView(Context context) {
		setBackgroundColor(TileMapConstant.MAP_BACKGROUND_COLOR);

		/* Create and add the main map view */
		mTileMapView = new TileMapView(context, this);
		// This call goes through the overridden addView, so the child-count check also applies to
		// the map view.
		addView(mTileMapView);
		/* Request the focus */
		requestFocus();
		setFocusable(true);
		
		/* Add the buttons */
		mButtonsLayer = new ButtonsLayer(context, this);
		/* Create handler for the Asynchronous Channel */
		mHandler = new MapHandler(this, mTileMapView, mButtonsLayer);
		/* Pass the handler to the tile map view */
		mTileMapView.setHandler(mHandler);

		DebugFormatter.log(TAG, "constructor");
	}

	/**
	 * Ensures the correct use of these objects.
	 */
	@Override
	public void addView( View child, int index ) {
		int count = getChildCount();
		// The count is checked before the add, so with MAX_CHILDREN at 4 a view that already holds
		// four children still accepts a fifth. The other addView overloads use the same rule.
		if (count > MAX_CHILDREN)
			throw new IllegalStateException("PictureLayout can host only one direct child");

		super.addView(child, index);
	}

	/**
	 * Ensures the correct use of these objects.
	 */
	@Override
	public void addView( View child, LayoutParams params ) {
		if (getChildCount() > MAX_CHILDREN) {
			throw new IllegalStateException(
					"PictureLayout can host only one direct child");
		}
		super.addView(child, params);
	}

	/**
	 * Ensures the correct use of these objects.
	 */
	@Override
	public void addView(View child, int index, LayoutParams params) {
		if (getChildCount() > MAX_CHILDREN) {
			throw new IllegalStateException(
					"PictureLayout can host only one direct child");
		}
		super.addView(child, index, params);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without layout params fill this view in both directions.
		return new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int count = getChildCount();

		DebugFormatter.log(TAG, "widthMeasureSpec: " +
				MeasureSpec.toString(widthMeasureSpec));
		DebugFormatter.log(TAG, "heightMeasureSpec: " +
				MeasureSpec.toString(heightMeasureSpec));

		int maxHeight = 0;
		int maxWidth = 0;

		// GONE children take no space and are not measured. INVISIBLE children are still measured
		// and counted.
		for (int i = 0; i < count; i++) {
			View child = getChildAt( i );
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}

		// Account for padding too
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		// Check against our minimum height and width
		Drawable drawable = getBackground();
		if (drawable != null) {
			maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
			maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
		}

		// Worked example: visible children of 300x200 and 100x400, with 10 px padding on every
		// side, give 320x420. That size is raised to the background's minimum if the minimum is
		// larger, then fitted to the parent's spec by resolveSize.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		/* Layout may be requested before the map view exists or after it is destroyed */
		if (null == mTileMapView || null == mButtonsLayer)
			return;
		// Child positions are relative to this view, so the map view is placed at 0,0 with its
		// measured size and l, t, r, b are ignored. The buttons layer is given the same box.
		int left = 0;
		int top = 0;
		int right = left + mTileMapView.getMeasuredWidth();
		int bottom = top + mTileMapView.getMeasuredHeight();
		mTileMapView.layout(left, top, right, bottom);

		/* Layout buttons as directed by the layer. */
		mButtonsLayer.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * The container draws nothing itself; the map is drawn by the TileMapView child.
	 */
	@Override
	public void onDraw(Canvas canvas) {
	}

	/**
	 * Returns the integer zoom level.
	 * 
	 */
	public int getZoomLevel() {
		return mTileMapView.getZoomLevel();
	}

	/**
	 * Retrieves the minimum zoom level, the farthest zoom level allowed for the
	 * current mapping configuration.
	 * 
	 */
	public int getMinimumZoomLevel() {
		return mTileMapView.getMinZoomLevel();
	}

	/**
	 * Retrieves the maximum zoom level, the closest zoom level allowed for the
	 * current mapping configuration.
	 * 
	 */
	public int getMaximumZoomLevel() {
		return mTileMapView.getMaxZoomLevel();
	}

	/***
	 * Retrieves the location of the center point on which the map is centered.
	 * 
	 */
	public Coordinates getMapCenter() {
		return mTileMapView.getMapCenter();
	}

	/**
	 * Centers the map on a new point indicated by the received parameters.
	 * 
	 * @param coord
	 * @param animate
	 *        <code>true</code> enables a smooth transition to the new center
	 *        point, and <code>false</code> provides an abrupt movement from the
	 *        current center point to the new one.
	 */
	public void setMapCenter(Coordinates coord, boolean animate) {
		mTileMapView.setMapCenter(coord, animate);
	}

	/**
	 * Centers the map on a new point indicated by the
	 * received parameters based on the input zoom level.
	 *
	 * @param coord
	 * @param zoom
	 * @param animate
	 *        <code>true</code> enables a smooth transition to the new center point,
	 *        and <code>false</code> provides an abrupt movement from the current
	 *        center point to the new one.
	 *
	 */	
	public void setCenterAndZoomLevel(Coordinates coord, int zoom, boolean animate) {
		mTileMapView.setCenterAndZoomLevel(coord, zoom, animate);
	}

	/**
	 * Sets the zoom level of the map, based on the received parameter.
	 * 
	 * @param zoomLevel
	 *        - the new zoom level.
	 * 
	 * @param animate
	 *        - If the value of 'animate' is <code>true</code> then the zoom
	 *        change is gradual.
	 * 
	 * @return <code>true</code> if the zoom level changes successfully
	 * 
	 * @throws IllegalArgumentException
	 *         if 'zoomLevel' is not in the range.
	 */
	public boolean setZoomLevel(int zoomLevel, boolean animate) throws IllegalArgumentException {
		return mTileMapView.setZoomLevel(zoomLevel, animate);
	}

	/**
	 * @hide
	 * Zooms the map so that the area between upperLeftCoord and
	 * bottomRightCoord is displayed.
	 * 
	 * @param upperLeftCoord
	 *        the upper-left corner of the area.
	 * 
	 * @param bottomRightCoord
	 *        the bottom-right corner of the area.
	 * 
	 * @param animate
	 *        If this value is true, the movement and zoom to the desired center
	 *        progressively runs, else the movement goes instantly to the
	 *        destination.
	 */
	public void zoomToBoundingBox ( Coordinates upperLeftCoord, Coordinates bottomRightCoord, boolean animate)
	{
		mTileMapView.zoomToBoundingBox( upperLeftCoord, bottomRightCoord, animate);
	}
	
	/**
	 * @hide
	 * Queries to see if a map operation is running.
	 *
	 */
	public boolean isAnimating()
	{
		return mTileMapView.isAnimating();
	}
	
	/**
	 * @hide
	 * Cancels a movement or a zoom operation that is currently running. 
	 */
	public void cancelAnimation()
	{
		mTileMapView.cancelAnimation();
	}

	/**
	 * @hide
	 */
	public void setOnMapCenterAndZoomChangeListener(OnMapCenterAndZoomChangeListener l) {
		mTileMapView.setOnMapCenterAndZoomChangeListener(l);
	}

	/**
	 * @hide
	 * 
	 * Called when the map center or zoom changes. The default implementation
	 * returns <code>false</code>.
	 */
	protected boolean onMapCenterAndZoomChange( double lat, double lon, double zoom, boolean animate, boolean byUserAction) {
		return false;
	}

	/**
	 * @hide
	 */
	public void setOnPinEventListener( OnPinEventListener aOnPinEventListener ) {
		mTileMapView.setOnPinEventListener( aOnPinEventListener );
	}

	/**
	 * Registers the callback to be called when a key event occurs.
	 * 
	 */
	public void setOnKeyEventListener(OnKeyEventListener listener) {
		mTileMapView.setOnKeyEventListener(listener);
	}

	/**
	 * Called when a pin is dropped at the given screen position. The default
	 * implementation returns <code>false</code>.
	 * 
	 *@param aX
	 *        x position of the drop.
	 *@param aY
	 *        y position of the drop.
	 *        
	 *@return <code>true</code> if the Pin drop event was handled and should not
	 *         be further processed.
	 */
	protected boolean onPinDropEvent(int aX, int aY) {
		return false;
	}

	protected boolean onPinTouched( int aPinIndex, boolean aIsBubble ) {
		return false;
	}

	protected boolean onPinDragRequest( int aPinIndex ) {
		return false;
	}

	protected boolean onPinDragEnd( int aPinIndex, Coordinates coordinates ) {
		return false;
	}

	/**
	 * @hide
	 */
	public void setOnMapPaintListener(OnMapPaintListener l) {
		mTileMapView.setOnMapPaintListener(l);
	}

	protected boolean onMapPaint( Canvas canvas ) {		
		return false;
	}

	/**
	 * @hide
	 */
	public void setOnMapResizeListener(OnMapResizeListener l) {
		mTileMapView.setOnMapResizeListener(l);
	}

	protected boolean onMapResize() {
		if( null == mTileMapView )
		{
			return false; // nothing happens
		}

		return mTileMapView.onMapResize();
	}

	/**
	 * @hide
	 */
	public void setOnMapTrafficVisibleChangeListener(OnLayerVisibleChangeListener l) {
		mTileMapView.setOnMapTrafficVisibleChangeListener(l);
	}

	/**
	 * @hide
	 */
	protected boolean onTrafficVisibleChange(boolean aShowTraffic, boolean aUserAction) {
		if( null == mTileMapView )
		{
			return false;
		}
		return mTileMapView.onTrafficVisibleChange(aShowTraffic, aUserAction );
	}

	/**
	 * @hide
	 */
	protected boolean onRouteVisibleChange(boolean aShowRoute, boolean aUserAction) {
		if( null == mTileMapView )
		{
			return false;
		}
		return mTileMapView.onRouteVisibleChange(aShowRoute, aUserAction );
	}

	/**
	 * @hide
	 */
	public boolean onTrafficIncidentsVisibleChange(boolean onOff, boolean userAction) {
		if( null == mTileMapView )
		{
			return false;
		}
		return mTileMapView.onTrafficIncidentsVisibleChange(onOff, userAction );
	}
	
	/**
	 * @hide
	 *
	 * Notifies the MapView to center and zoom as needed given a new Location.
	 * 
	 * @param aCurrentLocation
	 *        current location coordinates
	 *        
	 * @param aErrorRadius
	 *        error radius of this location.
	 *        
	 * @param aCenter
	 *        Specify whether the map is moved to the location.
	 *        
	 * @param aZoom
	 *        Specify whether the map should be zoomed.
	 *        
	 * @param aAnimate
	 *        Specify whether the update is gradually done or abruptly performed.
	 *        
	 */
	public boolean mapUpdateLocation( Coordinates aCurrentLocation, int aErrorRadius, boolean aCenter, boolean aZoom, boolean aAnimate) {
		return mTileMapView.mapUpdateLocation( aCurrentLocation, aErrorRadius, aCenter, aZoom, aAnimate );
	}

	/**
	 * @hide
	 *
	 * Notifies the MapView to center and zoom as needed given a new Location.
	 * 
	 * @param aCurrentLocation
	 *        current location information
	 *        
	 * @param aHeading
	 *        specify whether the heading is shown.
	 *        
	 * @param aCenter
	 *        Specify whether the map is moved to the location.
	 *        
	 * @param aZoom
	 *        Specify whether the map should be zoomed.
	 *        
	 * @param aAnimate
	 *        Specify whether the update is gradually done or abruptly performed.
	 *        
	 */
	public boolean mapUpdateLocation( Location aCurrentLocation, boolean aHeading, boolean aCenter, boolean aZoom, boolean aAnimate) {
		return mTileMapView.mapUpdateLocation( aCurrentLocation, aHeading, aCenter, aZoom, aAnimate );
	}

	/**
	 * @hide
	 *
	 * Returns the current map location
	 * 
	 * @return current location coordinates
	 */
	public Coordinates mapGetLocation() {
		return mTileMapView.mapGetLocation();
	}

	/**
	 * @hide
	 *
	 * Shows or hide location icon.
	 * 
	 * @param show if <code>false</code> hide location icon else show the location icon.
	 * @return <code>true</code> if succeed.
	 *
	 */
	public boolean mapShowLocation( boolean show ) {
		return mTileMapView.mapShowLocation(show);
	}

	/**
	 * Sets a Pin on the current Map View at the specified coordinates.
	 *
	 * @return pinId. Id of the pin handle.
	 *
	 */
	public int dropPin( int aX, int aY ) {
		return mTileMapView.dropPin( aX, aY );
	}

	/**
	 * cancel drag operation.
	 */
	public void cancelPinDrag() {
		mTileMapView.cancelPinDrag();
	}

	/**
	 * set pin during drag operation.
	 */
	public void setPinDuringDrag(Pin pin) {
		mTileMapView.setPinDuringDrag(pin);
	}

	/**
	 * Adds the specified Pin object to the current Map View.
	 * 
	 * @param aPin
	 * @param aSelected
	 * @param aZoom
	 *
	 * @return pinId. Id of the pin handle.
	 */
	public int addPin( Pin aPin, boolean aSelected, boolean aZoom) {
		return mTileMapView.addPin( aPin, aSelected, aZoom);
	}

	public int addPin( POILayer aPOILayer, Pin aPin, boolean aSelected, boolean aZoom) {
		return mTileMapView.addPin( aPOILayer, aPin, aSelected, aZoom);
	}

	public void deselectAllPins() {
		mTileMapView.deselectAllPins();
	}

	public int getPinCount() {
		return mTileMapView.getPinCount();
	}

	public int getPinCount( POILayer poiLayer) {
		return mTileMapView.getPinCount( poiLayer);
	}

	public Pin getPin( int aPinID ) {
		return mTileMapView.getPin( aPinID );
	}

	/*
	 * return index of the pin after pinID.
	 * @param pinID
	 */
	public int getNextPin( int pinID ) {
		return mTileMapView.getNextPin( pinID );
	}

	/*
	 * return index of the pin after pinID
	 * @param pinID
	 */
	public int getNextPin( POILayer poiLayer, int pinID ) {
		return mTileMapView.getNextPin( poiLayer, pinID );
	}

	/**
	 * return index of the pin before pinID.
	 * @param pinID
	 */
	public int getPrevPin( POILayer poiLayer, int pinID ) {
		return mTileMapView.getPrevPin( poiLayer, pinID );
	}

	/*
	 * return index of the pin before pinID.
	 * @param pinID
	 */
	public int getPrevPin( int pinID ) {
		return mTileMapView.getPrevPin( pinID );
	}

	public int getSelectedPin() {
		return mTileMapView.getSelectedPin();
	}

	/**
	 * Removes all Pins from the specified Map View.
	 */
	public void removeAllPins() {
		mTileMapView.removeAllPins();
	}

	public void removeAllPins( POILayer poiLayer) {
		mTileMapView.removeAllPins( poiLayer);
	}

	/*
	 * remove the pin with the specified pinID
	 * @param pinID
	 *
	 */
	public void removePin( int pinID ) {
		mTileMapView.removePin( pinID );
	}

	/**
	 * Selects the pin with the specified pinID.
	 * @param pinID
	 */
	public boolean selectPin( int pinID ) {
		return mTileMapView.selectPin( pinID );
	}

	/**
	 * Selects the specified pin.
	 */
	public boolean selectPin( Pin pin ) {
		return mTileMapView.selectPin( pin );
	}

	/**
	 * Updates the Pin with pinID.
	 * @param pinID
	 * @param pin - the pin to be updated.
	 * @param selected
	 */
	public boolean setPin( int pinID, Pin pin, boolean selected ) {
		return mTileMapView.setPin( pinID, pin, selected );
	}

	public boolean setPinImage( int pinID, PinImage pinImage ) {
		return mTileMapView.setPinImage( pinID, pinImage);
	}

	public boolean setStandardPinImage( int pinType, PinImage pinImage ) {
		return mTileMapView.setStandardPinImage( pinType, pinImage);
	}

	/**
	 * @hide
	 */
	public boolean zoomToAllPins() {
		// Null is passed straight to the map view, so the rectangle check in zoomToAllPinsIntoRect
		// is not applied here.
		return mTileMapView.zoomToAllPinsIntoRect( null );
	}

	/**
	 * @hide
	 */
	public boolean zoomToAllPins( POILayer poiLayer) {
		return mTileMapView.zoomToAllPinsIntoRect( poiLayer, null );
	}

	/**
	 * @hide
	 */
	private boolean validateRectangle(Rectangle rect) {
		// getTop and getLeft are positions within the parent, so the rectangle is checked in the
		// parent's coordinates, not in this view's own coordinates.
		int top = this.getTop();
		int left = this.getLeft();
		int bottom = top + this.getHeight();
		int right = left + this.getWidth();

		// A view that has not been laid out yet has zero size, so every rectangle is rejected
		// until the first layout. This check returns before the rectangle is read.
		if(this.getHeight() <= 0 ) {
			return false;
		}
		if( this.getWidth() <= 0) {
			return false;
		}
		/* top-left corner must lie inside the view */
		if( rect.getTop() < top || rect.getTop() >= bottom) {
			return false;
		}
		if( rect.getLeft() < left || rect.getLeft() >= right) {
			return false;
		}
		/* bottom-right corner must lie inside the view */
		if( rect.getTop() + rect.getHeight() <= top || rect.getTop() + rect.getHeight() > bottom) {
			return false;
		}
		if( rect.getLeft() + rect.getWidth() <= left || rect.getLeft() + rect.getWidth() > right) {
			return false;
		}

		// Worked example: a 480x800 view at top 0, left 0 accepts left 0, top 0, width 480, height
		// 800. It rejects height 0, because the bottom equals the top edge, and it rejects top
		// 800, because the origin lies on the bottom edge. The origin must lie strictly inside the
		// view, while the opposite corner may touch the far edges.
		return true;
	}

	/**
	 * @hide
	 */
	public boolean zoomToAllPinsIntoRect(Rectangle aRect) {
		// Once the view has a size, a null rectangle throws NullPointerException inside
		// validateRectangle.
		if( false == validateRectangle( aRect ) ) {
			return false;
		}
		return mTileMapView.zoomToAllPinsIntoRect( aRect );
	}

	/**
	 * @hide
	 */
	public boolean zoomToAllPinsIntoRect( POILayer poiLayer, Rectangle aRect ) {
		if( false == validateRectangle( aRect ) ) {
			return false;
		}
		return mTileMapView.zoomToAllPinsIntoRect( poiLayer, aRect );
	}

	public boolean zoomToPin( int pinID, int aZoom ) {
		return mTileMapView.zoomToPin( pinID, aZoom );
	}

	public int getMapViewType() {
		return mTileMapView.getMapViewType();
	}
	
	public boolean isRouteLayerVisible() {
		return mTileMapView.isRouteLayerVisible();
	}

	public boolean isTrafficIncidentsLayerVisible() {
		return mTileMapView.isTrafficIncidentsLayerVisible();
	}
	
	public boolean isTrafficLayerVisible() {
		return mTileMapView.isTrafficLayerVisible();
	}

	/**
	 * @hide
	 */
	public boolean setMapViewType( int aMapViewType) {
		return mTileMapView.setMapViewType(aMapViewType);
	}

	public boolean showRouteLayer(ManeuverList aManeuvers, ManeuverList aDestinationManeuvers,
			String aOriginColorCode, String aDestinationColorCode,
			boolean onOff, boolean aAdjust) {
		return mTileMapView.showRouteLayer( aManeuvers, aDestinationManeuvers,
				aOriginColorCode, aDestinationColorCode,
				onOff, aAdjust);
	}

	public boolean showTrafficLayer(boolean onOff) {
		return mTileMapView.showTrafficLayer(onOff);
	}

	public boolean showPinLayer(boolean onOff) {
		return mTileMapView.showPinLayer(onOff);
	}

	public boolean showTrafficIncidentsLayer(boolean onOff) {
		boolean retVal = mTileMapView.showTrafficIncidentsLayer(onOff);

		// Listeners are notified only when the map view reports that the change was made, and this
		// path always reports the change as a user action.
		if(retVal) {
			onTrafficIncidentsVisibleChange(onOff, true);
		}

		return retVal;
		}

	/**
	 * @hide
	 */
	public Point convertCoordindatesToMapXY(Coordinates aCoord) {
		return mTileMapView.convertCoordindatesToMapXY(aCoord);
	}

	/**
	 * @hide
	 */
	public Coordinates convertMapXYToCoordinates(Point aXY) {
		return mTileMapView.convertMapXYToCoordinates(aXY);
	}

	/**
	 * @hide
	 */
	public int getWorldMapSize() {
		return mTileMapView.getWorldMapSize();
	}

	/**
	 * Produces a URL that describes the contents and state of the
	 * current map.
	 * 
	 * @return a URL referring to the state of the current map.
	 */
	public String mapToURL() {
		return mTileMapView.mapToURL();
	}

	/**
	 * Changes the rendered map to the one described by the passed URL string.
	 *
	 * @param mapURL
	 *        the map URL with which the current map should be replaced.
	 *
	 */
	public void mapFromURL(String mapURL) {
		mTileMapView.mapFromURL(mapURL);
	}

	/**
	 * Sets the specified configuration to the current map.
	 * 
	 * @throws IllegalArgumentException
	 *             if configuration is null.
	 */
	public void setConfiguration( final MapConfiguration configuration ) {
		if( configuration == null ) {
			throw new IllegalArgumentException( "Invalid map configuration" );
		}

		// The map view gets the configuration first. The buttons layer is set up after that, and
		// the button visibility flags from the configuration are applied after that setup.
		mTileMapView.setConfiguration( configuration );
		mButtonsLayer.setupButtonsLayer();

		mButtonsLayer.setZoomButtonsVisibility( configuration.getZoomButtons() );
		mButtonsLayer.setTrafficButtonVisibility( configuration.getTrafficButton() );

		// The URL given to the String constructor is used by the first configuration only. It is
		// cleared before it is applied, so later calls to setConfiguration do not load it again.
		String mapURL = mMapURL;
		mMapURL = null;
		if (mapURL != null) {
			mTileMapView.mapFromURL(mapURL);
		}

		// A layout pass is requested so the buttons layer is laid out again through onLayout.
		requestLayout();
	}

	public Bitmap createImage( int aX, int aY, int aWidth, int aHeight ) {
		return mTileMapView.createImage( aX, aY, aWidth, aHeight );
	}

	/**
	 * @hide
	 * 
	 * Checks whether the image for the specified rectangular area is ready.
	 * 
	 * @param aX
	 *        The position of the rectangular area of the image, from the left.
	 * @param aY
	 *        The position of the rectangular area of the image, from the top.
	 * @param aWidth
	 *        The width of the rectangular area of the image.
	 * @param aHeight
	 *        The height of the rectangular area of the image.
	 *
	 */
	public boolean isImageReady( int aX, int aY, int aWidth, int aHeight ) {
		return mTileMapView.isImageReady(aX, aY, aWidth, aHeight);
	}

	/**
	 * Fills the given bitmap with the pixels of the image defined by the
	 * location <code>aX</code> and <code>aY</code>, and the
	 * <code>aWidth</code> and <code>aHeight</code> rectangle.
	 * 
	 * @param aX
	 * @param aY
	 * @param aWidth
	 * @param aHeight
	 * 
	 * @param outBuffer
	 *        outBuffer is the bitmap where the image data are copied into.
	 * 
	 * @return <code>false</code> if outBuffer is null.
	 */

	public boolean getImage( int aX, int aY, int aWidth, int aHeight, Bitmap outBuffer ) {
		// A null buffer is rejected here and never reaches the map view.
		if (outBuffer == null) {
			return false;
		}

		return mTileMapView.getImage(aX, aY, aWidth, aHeight, outBuffer);
	}

	/**
	 * Frees the specified image.
	 * 
	 * @param img
	 */
	public void destroyImage( Bitmap img ) {
		mTileMapView.destroyImage(img);
	}

	TileMapView getTileMapView() {
		return mTileMapView;
	}

	public static int getApiLevel() {
		return 1;
	}


	public MapLayer addMapLayer( String aURL,
			BoundingBox aBoundingBox,
			int aMinZoomLevel ,
			int aMaxZoomLevel,
			int aLayerType,
			int aValidityPeriod,
			UserParameterCallbackListener aCallback,
			Object aUserApplicationData ) {
		return mTileMapView.addMapLayer( aURL, aBoundingBox, aMinZoomLevel, aMaxZoomLevel, aLayerType, aValidityPeriod, aCallback, aUserApplicationData );
	}

	public POILayer addPOILayer( String aURL,
			BoundingBox aBoundingBox,
			int aMinZoomLevel ,
			int aMaxZoomLevel,
			int aLayerType,
			int aValidityPeriod,
			POIExtractionCallbackListener aPOICallback,
			UserParameterCallbackListener aParamCallback,
			Object aUserApplicationData ) {
		return mTileMapView.addPOILayer( aURL, aBoundingBox, aMinZoomLevel, aMaxZoomLevel, aLayerType, aValidityPeriod, aPOICallback, aParamCallback, aUserApplicationData );
	}

	public POILayer addPOILayer( int aLayerType ) {
		return mTileMapView.addPOILayer( aLayerType );
	}

	public POILayer getDefaultPOILayer() {
		return mTileMapView.getDefaultPOILayer();
	}

	public boolean destroyLayer( CustomLayer aCustomLayerObject ) {
		return mTileMapView.destroyLayer( aCustomLayerObject );
	}

	public boolean showLayer( CustomLayer aCustomLayerObject, boolean aVisible ) {
		return mTileMapView.showLayer( aCustomLayerObject, aVisible );
	}

	public boolean isLayerVisible( CustomLayer aCustomLayerObject ) {
		return mTileMapView.isLayerVisible( aCustomLayerObject );
	}

	public POILayer allLayers() {
		return mTileMapView.getAllLayersObject();
	}
}
