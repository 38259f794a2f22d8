package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.android.Pin;
import com.alvatec.map.internal.animation.AnimationController;
import com.alvatec.map.internal.event.TouchEvent;

import java.util.List;

/**
 * Draws the current-location pin and its uncertainty circle. The direction arrow is turned either
 * by the orientation sensor or by a fixed heading.
 */
public class LocationLayer extends PinContainer {	
	private LocationPinPlacemark mPlacemark;
	
	// heading value meaning the device's heading is used.
	public final static double INVALID_HEADING = -1;	
	private int mUncertaintyRadiusMeters = 250;
	private boolean mShowRadius = true;
	private double mHeading = INVALID_HEADING;
	private SensorManager mSensorManager = null;
	private SensorEventListener mSensorListener;
	
	// The zoom level after which the location pin will not be drawn.
	// if and only if uncertainty radius is above FIXED_UNCERTAINTY_RADIUS_LENGTH.
	private final static int MAX_ZOOM_FOR_LOCATION_PIN_RESTRICTION = 10;
	// Uncertainty Radius Length in meters.
	private final static int FIXED_UNCERTAINTY_RADIUS_LENGTH = 500;
		
	/******************************************************************** Constructors */
	
	/**
	 * Constructor
	 */
	protected LocationLayer(NBIContext nbiContext, String name, Layer tileMapControl, LayerConfig pinLayerConfig) {
		super(nbiContext, name, tileMapControl, pinLayerConfig);
		
		mPlacemark = new LocationPinPlacemark(this);
		mPlacemark.setLatitude(getOwner().getCenterLatitude());
		mPlacemark.setLongitude(getOwner().getCenterLongitude());
		
		mSensorListener = new SensorEventListener() {
			
			public void onAccuracyChanged(final Sensor sensor, final int accuracy) { }
		
			private long lastUpdateTime = 0;
			private static final long UPDATE_DELTA = 250L;
			private static final float ORIENTATION_DELTA = 4.0f;
			private float previousOrientation = 0;
			
			public void onSensorChanged(final SensorEvent event) {				
				// At most one update runs per 250 ms. lastUpdateTime starts at 0, so the first
				// event is handled.
				if (SystemClock.elapsedRealtime() > (lastUpdateTime + UPDATE_DELTA)) {
					// If the heading is invalid, recalculate it
					if (mHeading == INVALID_HEADING) {
						float orientation = event.values[0];
						// Without a context the device heading is dropped, but the pin is still
						// invalidated below.
						if (getContext() != null) {
							NBIContextImpl impl = (NBIContextImpl)getContext().getInternalObject();
							Context context = impl.getAppContext(); 
							Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
							int rotation = display.getOrientation();
							
							// Display rotation is added to the sensor azimuth. One wrap is enough
							// because the sum stays below 720: for example, 300 at ROTATION_90
							// gives 390, which wraps to 30. Exactly 360 is not wrapped.
							if (rotation == Surface.ROTATION_90)
								orientation = orientation + 90;
							else if (rotation == Surface.ROTATION_180)
								orientation = orientation + 180;
							else if (rotation == Surface.ROTATION_270)
								orientation = orientation + 270;
							
							if (orientation > 360) 
								orientation = orientation - 360;
					        		    					            
					        // The difference is taken without wrap-around, so a move from 358 to 2
					        // counts as 356 degrees and is applied. Moves of 4 degrees or less are
					        // ignored.
					        if(Math.abs(orientation - previousOrientation) > ORIENTATION_DELTA){
					        	mPlacemark.setDirection(orientation);
					        	previousOrientation = orientation;
					        }
						}					    		
					} else {
						// If the user supplied a heading, use that
						mPlacemark.setDirection((float) mHeading);
					}
				
					// Refresh the location pin
					invalidate(LocationLayer.this, null);
					
					lastUpdateTime = SystemClock.elapsedRealtime();
				}
			}
		};
	}
	
	@Override
	public void destroy(){
		if (mSensorListener != null && mSensorManager != null){
			mSensorManager.unregisterListener(mSensorListener);
		}
		mSensorManager = null;
		mSensorListener = null;
		super.destroy();
	}
	
	public void draw(Canvas canvas, Rectangle sourceRect, boolean isUiEvent) {
		if(!isVisible()) {
			return;
		}
		
		MapTransformAnimate transform = (MapTransformAnimate)getMapTransform();
		int[] x_y = new int[2];
		
		if (isUiEvent) {
			transform.latLonToOffScreenPixel(mPlacemark.getLatitude(), mPlacemark.getLongitude(), x_y);
		} else {
			transform.latLonToScreenPixel(mPlacemark.getLatitude(), mPlacemark.getLongitude(), x_y);
		}
		
		// Draw the error radius
		if(isLocationUncertaintyRadiusVisible() == true) {

			int radiusPixel;
			transform.calcErrorRadius(mPlacemark.getLatitude(), mPlacemark.getLongitude(), mUncertaintyRadiusMeters, x_y);
			radiusPixel = transform.getErrorRadiusInPixels();

			MapTransformAnimate lastTransform = transform.getLastTransform();
			AnimationController ac = getAnimationController();
			// while zooming, interpolate between the previous and the current radius
			if (ac != null && ac.isZoomAnimating() && lastTransform != null)	{
				radiusPixel = lastTransform.getErrorRadiusInPixels() + 
								(int)((transform.getErrorRadiusInPixels() - lastTransform.getErrorRadiusInPixels()) * ac.getAnimationInterpolatorValue());
			}
			else if(isPinching()) {	
				radiusPixel = PinchAnimateScaler.scaleRadius(getPinchState(), radiusPixel);
			}
		
			mPlacemark.calculatePosition(this);
			mPlacemark.drawErrorRadius(this, canvas, radiusPixel);
		}

		// Check for the zoom level and the uncertainty radius length before drawing the location pin
		PinLayerManager pinmgr = (PinLayerManager)getOwner();
		TileMapControl base = pinmgr.getTileMapControl();
		int currentZoomLevel = base.toUnitZoomLevel(getZoomLevel());
		boolean drawLocationPin = true; 
		// a selected pin is drawn by drawSelected
		if (mPlacemark.isSelected()
				|| (currentZoomLevel > MAX_ZOOM_FOR_LOCATION_PIN_RESTRICTION && mUncertaintyRadiusMeters > FIXED_UNCERTAINTY_RADIUS_LENGTH)) {
			drawLocationPin = false;
		} 
		if(drawLocationPin) {
			mPlacemark.draw(canvas, sourceRect, this, false);
		} else {
			// make sure the pin doesn't get drawn again
			mPlacemark.setLocationPinVisibility(false);
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The sensor is listened to only while the arrow is shown and the layer is visible.
		registerDirectionListener(mPlacemark.isDirectionArrow() && visible);
	}

	private void registerDirectionListener(boolean register) {
		if (mSensorManager == null) {
			NBIContextImpl impl = (NBIContextImpl)getContext().getInternalObject();
			mSensorManager = (SensorManager)impl.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		}
		
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor, registering does nothing. Unregistering runs whether or
		// not a listener was registered.
		if(register && list.size() > 0) 
			mSensorManager.registerListener(mSensorListener,
												list.get(0),
												SensorManager.SENSOR_DELAY_NORMAL);
		else if(register == false)
			mSensorManager.unregisterListener(mSensorListener); 
	}
	
	/******************************************************************** Location Indicator */
	
	/**
	 * to show or hide the location layer
	 * 
	 * @param onOff
	 * 	 true: show the layer
	 * 	 false: hide the layer
	 */
	public int mapShowLocation(boolean onOff) {
		setVisible(onOff);
		// This always returns 0.
		return 0;
	}
	
	/**
	 * Set the direction arrow as visible.
	 * 
	 * isVisible The visibility value.
	 */
	public void setShowDirectionArrow(boolean isVisible) {
		// After destroy the listener is null, so the arrow is forced off.
		if(mSensorListener == null){
			isVisible = false;
		}
		mPlacemark.showDirectionArrow(isVisible);
		registerDirectionListener((isVisible && isVisible()));
	}

	/**
	 * Set the heading for the direction arrow.
	 * 
	 * @param heading The heading to use.  INVALID_HEADING to use device's heading.
	 */
	public void setHeading(double heading){
		mHeading = heading;
	}

	/**
	 * Set the location uncertainty radius.
	 * 
	 * @param meters The radius in meters.
	 */
	public void setLocationUncertaintyRadius(int meters) {
		mUncertaintyRadiusMeters = meters;
	}
	
	/**
	 * Make the location uncertainty radius visible or invisible.
	 * @param isVisible True to make the line visible, false otherwise.
	 */
	public void showLocationUncertaintyRadius(boolean isVisible) {
		mShowRadius = isVisible;
	}
	
	/**
	 * Return if the location uncertainty radius is visible.
	 * @return True if the location uncertainty radius is visible,
	 * false if it is not.
	 */
	public boolean isLocationUncertaintyRadiusVisible(){
		return mShowRadius;
	}
	
	/**
	 * Return the uncertainty radius length in meters.
	 * 
	 * @return The uncertainty radius length in meters.
	 */
	public int getLocationUncertaintyRadius() {
		return mUncertaintyRadiusMeters;
	}
	
	/**
	 * update the current location
	 * 
	 * @param coordinate
	 * @return int
	 */
	public int updateLocation(Coordinates loc, int radius_meters) {
		int result = 0;
		
		// Place info and selection are reset only when the position actually changes. The radius
		// is always replaced.
		if (loc.getLatitude() != mPlacemark.getLatitude() || 
				loc.getLongitude() != mPlacemark.getLongitude() ) {
			mPlacemark.setLatitude(loc.getLatitude());	
			mPlacemark.setLongitude(loc.getLongitude());
			// Set the placemark placeinfo to not valid.
			Pin pin = mPlacemark.getPin();
			pin.setValidPlaceInfo(false);
			mPlacemark.setSelected(false, false);
		}
		mUncertaintyRadiusMeters = radius_meters;
		
		// This always returns 0.
		return result;
	}
	
	/**
	 * get the current location
	 * 
	 * @return coordinates
	 */
	public Coordinates getUpdateLocation() {
		Coordinates geoPoint = new Coordinates(mPlacemark.getLatitude(), mPlacemark.getLongitude());
		return geoPoint;
	}
	
	/**
	 * get the location information as a rectangle
	 * 
	 * @param int radius
	 * @return Coordinate[]
	 */
	public Coordinates[] getErrorRadius(int radius) {
		Coordinates[] testBox = new Coordinates[2];
		testBox[0] = new Coordinates(mPlacemark.getLatitude(), mPlacemark.getLongitude());;
		testBox[1] = new Coordinates(mPlacemark.getLatitude(), mPlacemark.getLongitude());;
		
		// The radius is in meters. Zero or negative returns the pin position twice.
		if (radius > 0) {
			// This is the Earth radius in meters. trueRadius is the radius as an angle in radians;
			// 1000 m gives about 0.000157. acos(cos(x)) equals x in this range, so the latitude
			// moves by exactly that angle.
			long earthRadius = 6371302L;
			double trueRadius = (radius) / (double)earthRadius;
			double pinLat = mPlacemark.getLatitude() * Math.PI / 180;
			double pinLon = mPlacemark.getLongitude() * Math.PI / 180;
			
			double upLat = pinLat + Math.acos(Math.cos(trueRadius));
			// This is the longitude half-width along the pin's parallel, from the spherical law of
			// cosines. Close to a pole the acos argument falls below -1 and the result is NaN.
			double leftLon = pinLon -
					Math.acos((Math.cos(trueRadius) - Math.sin(pinLat) * Math.sin(pinLat)) /
										(Math.cos(pinLat) * Math.cos(pinLat)));
			
			testBox[0] = new Coordinates(upLat * 180 / Math.PI, leftLon * 180 / Math.PI);

			upLat = pinLat - Math.acos(Math.cos(trueRadius));
			leftLon = pinLon +
					Math.acos((Math.cos(trueRadius) - Math.sin(pinLat) * Math.sin(pinLat)) /
										(Math.cos(pinLat) * Math.cos(pinLat)));
			
			// Index 0 is the north-west corner and index 1 is the south-east corner.
			testBox[1] = new Coordinates(upLat * 180 / Math.PI, leftLon * 180 / Math.PI);
		}
		return testBox;
	}


	/******************************************************************** TouchEventListener */


	/**
	 * Handle a touch event, and determine whether 
	 * the event was consumed or not.
	 * 
	 * @param touchevent The touch event.
	 * @return True if the touch was consumed, false otherwise.
	 */
	public boolean onTouchEvent(TouchEvent touchevent) {
		// This is a stub, we don't handle touch events, we simply
		// handle gestures.
		return false;
	}

	/**
	 * onDown Event
	 * @return boolean
	 */
	public boolean onDown(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// A down event is consumed when it lands on the pin or on the open bubble.
		return mPlacemark.isTapInsideLocationPin(x, y) || isTapInsideBubble(x, y);
	}
	
	/** 
	 * to get the location visibility
	 * 
	 * @return boolean
	 */
	public boolean isLocationVisible() {
		MapTransform transform = getMapTransform();
		if(transform != null) {
			return transform.isLatLonVisible(mPlacemark.getLatitude(), mPlacemark.getLongitude());
		}
		return false;
	}

	/******************************************************************** Pinlayer specific routines */
	
	@Override
	public boolean wantUIEvents() {
		return this.isVisible();
	}

	@Override
	public void drawSelected(Canvas canvas, Rectangle sourceRect, boolean isUiEvent) {
		if(this.isVisible() && mPlacemark.isSelected()) {
			mPlacemark.draw(canvas, sourceRect, this, false);
		}
	}

	@Override
	public boolean selectPin(int pinId, boolean notify) {
		// Selection needs a visible, unselected pin with this id. All pins under the manager are
		// unselected first, so only this one stays selected.
		if ((this.mPlacemark.isLocationPinVisible() == true) &&
				!this.mPlacemark.isSelected() && this.mPlacemark.getID() == pinId) {
			((PinLayerManager)getOwner()).unselectAllPins();
			this.mPlacemark.setSelected(true, true);
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public Pin getPin(int id) {
		if (this.mPlacemark.getID() == id)
			return this.mPlacemark.getPin();
		return null;
	}

	// 1. unselect pin
	@Override
	protected void unselectAllPins() {
		if(this.mPlacemark.isSelected())
			this.mPlacemark.setSelected(false, true);
	}

	// 2. get selected pin
	@Override
	protected Pin getSelectedPin() {
		if(this.mPlacemark.isSelected()) {
			return this.mPlacemark.getPin(); }
		return null;
	}

	@Override
	protected int getSelectedPinID() {
		if(this.mPlacemark.isSelected()) {
			return this.mPlacemark.getID(); }
		// -1 means nothing is selected.
		return -1;
	}

	// 3. check if there is a pin around given location
	@Override
	public int getFirstPinAtLocation(int x, int y) {
		if (this.mPlacemark.isTapInsideLocationPin(x, y) && 
			 getOwner().getMapEventListener().onPinTouched(this.mPlacemark.getID(), false) == false) {
			return this.mPlacemark.getID(); }
		return -1;
	}

	// 4. check if it's inside the balloon
	@Override
	protected boolean isTapInsideBubble(int x, int y) {
		if(this.mPlacemark.isSelected() && this.mPlacemark.isTapInsideLocationBubble(x, y)) {
			return true;	}
		return false;
	}

	// 5. handle the bubble event
	@Override
	public void handleTapInBubble(int x, int y) {
		if(isTapInsideBubble(x, y)) {
			getOwner().getMapEventListener().onPinTouched(this.mPlacemark.getID(), true);
		}
	}
}
