/*
 * Builds the zoom-in, zoom-out, traffic-show and traffic-hide buttons on a MapView and keeps them
 * in step with the tile map's state. setupButtonsLayer creates the buttons, loads their state
 * images and adds them as children of the MapView. The click listeners change the tile map and
 * then refresh the buttons. onLayout stacks the buttons from the bottom-right corner leftwards.
 * setupButtonsLayer must run before the visibility setters and updateButtons, because those
 * dereference the buttons without null checks.
 */
package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.alvatec.map.internal.resource.Resource;

class ButtonsLayer
{
	MapView mMapView;
	Context mContext;
	
	/** resolution - related parameters */
	// all parameters are values for desity of 160 DPI (mdpi)
	private static final int MRES_BUTTON_SPACING = 7;
	private static final int MRES_RIGHT_MARGIN = 7;
	private static final int MRES_BOTTOM_MARGIN = 7;

	/** margins in layout */
	private int BUTTON_SPACING;
	private int RIGHT_MARGIN;
	private int BOTTOM_MARGIN;

	/**
	 * Gates updateTrafficButton. It starts false, so the traffic buttons are left alone until
	 * setTrafficButtonVisibility(true) is called.
	 */
	boolean mTrafficButtonVisible;
	MapButton mZoomOutButton;
	MapButton mZoomInButton;	
	MapButton mTrafficShowButton;
	MapButton mTrafficHideButton;

	ButtonsLayer( Context context, MapView mapView )
	{
		mMapView = mapView;
		mContext = context;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;

		// Scales mdpi values to device pixels, truncating. For example, at density 1.5 a value of
		// 7 gives 10.5, which becomes 10 px; at density 0.75 it gives 5.
		BUTTON_SPACING = (int)(MRES_BUTTON_SPACING * density);
		RIGHT_MARGIN = (int)(MRES_RIGHT_MARGIN * density);
		BOTTOM_MARGIN = (int)(MRES_BOTTOM_MARGIN * density);
	}
	
	/**
	 * All four buttons must exist before the update calls, which dereference them. Each setup
	 * method checks for null first, so calling this again adds no duplicate views.
	 */
	public void setupButtonsLayer()
	{

		setupZoomOutButton( mContext );
		setupZoomInButton( mContext );
		setupTrafficShowButton( mContext );
		setupTrafficHideButton( mContext );

		updateZoomButtons();
		updateTrafficButton();
		
	}
	
	private void setupZoomOutButton( Context context )
	{
		if (mZoomOutButton == null)
		{
			mZoomOutButton = new MapButton( context );
			setupMapButton( context, mZoomOutButton, Resource.ZOOM_OUT_PRESSED, Resource.ZOOM_OUT_DISABLED, Resource.ZOOM_OUT_ENABLED, new View.OnClickListener() {
				public void onClick(View arg0)
				{
					mMapView.getTileMapView().zoomOut(true, true);
					updateZoomButtons();
				}
			});
		}
	}

	private void setupZoomInButton( Context context )
	{
		if (mZoomInButton == null)
		{
			mZoomInButton = new MapButton( context );					
			setupMapButton( context, mZoomInButton, Resource.ZOOM_IN_PRESSED, Resource.ZOOM_IN_DISABLED, Resource.ZOOM_IN_ENABLED, new View.OnClickListener() {
				public void onClick(View arg0)
				{
					mMapView.getTileMapView().zoomIn(true, true);
					updateZoomButtons();
				}
			});
		}
	}

	private void setupTrafficShowButton( Context context )
	{
		if (mTrafficShowButton == null)
		{
			mTrafficShowButton = new MapButton( context );

			// The show button uses the traffic-off images, so it is what appears while traffic is
			// off. A click turns on both the traffic layer and the incidents layer, then swaps the
			// buttons.
			setupMapButton( context, mTrafficShowButton, Resource.TRAFFIC_OFF_PRESSED, Resource.TRAFFIC_DISABLED, Resource.TRAFFIC_OFF, new View.OnClickListener(){
				public void onClick(View v)
				{
					mMapView.getTileMapView().showTrafficLayer(true);
					mMapView.getTileMapView().showTrafficIncidentsLayer(true);
					updateTrafficButton();
				}
			});
		}
	}

	private void setupTrafficHideButton( Context context )
	{
		if (mTrafficHideButton == null)
		{
			mTrafficHideButton = new MapButton( context );

			setupMapButton( context, mTrafficHideButton, Resource.TRAFFIC_PRESSED, Resource.TRAFFIC_DISABLED, Resource.TRAFFIC_ON, new View.OnClickListener(){
				public void onClick(View v)
				{
					mMapView.getTileMapView().showTrafficLayer(false);
					mMapView.getTileMapView().showTrafficIncidentsLayer(false);

					updateTrafficButton();
				}
			});
		}
	}

	/**
	 * Example: with a minimum of 2, a maximum of 18 and a current level of 18, zoom-in is disabled
	 * and zoom-out is enabled.
	 */
	private void updateZoomButtons()
	{
		int currentZoomLevel = mMapView.getTileMapView().getZoomLevel();
		int maxZoomLevel = mMapView.getTileMapView().getMaxZoomLevel();
		int minZoomLevel = mMapView.getTileMapView().getMinZoomLevel();
		
		mZoomInButton.setEnabled(currentZoomLevel < maxZoomLevel );
		mZoomOutButton.setEnabled(currentZoomLevel > minZoomLevel );
	}
	
	/**
	 * Checks only the traffic layer, not the incidents layer. It uses GONE, whereas
	 * setTrafficButtonVisibility uses INVISIBLE.
	 */
	private void updateTrafficButton()
	{
		if (!mTrafficButtonVisible)
			return;

		if (mMapView.getTileMapView().isTrafficLayerVisible()) {
			mTrafficShowButton.setVisibility(View.GONE);
			mTrafficHideButton.setVisibility(View.VISIBLE);
		} else {
			mTrafficHideButton.setVisibility(View.GONE);
			mTrafficShowButton.setVisibility(View.VISIBLE);
		}		
	}
	
	/*
	 * Returns a StateListDrawable object using states extracted from resource
	 * images: disabled (disabled), pressed (pressed), default.
	 */
	private StateListDrawable getStateListDrawable(Drawable hot,
			Drawable disabled, Drawable normal) {

		// StateListDrawable uses the first state that matches, so pressed wins over disabled. The
		// empty state set matches everything and must come last.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, hot);
		sld.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		sld.addState(new int[] {}, normal);

		return sld;
	}

	private void setupMapButton( Context context, MapButton mapButton,
			String hotBtnImageName, String disabledBtnImageName,
			String normalBtnImageName, View.OnClickListener listener )
	{
		// Without a resource, the button gets no images, no listener and no parent, and is never
		// added to the MapView.
		Resource resource = mMapView.getTileMapView().getResource();
		if (resource != null)
		{
			Bitmap hotButtonImage = resource
					.getImage(hotBtnImageName);
			Drawable hotButtonDrawable = new BitmapDrawable(context
					.getResources(), hotButtonImage);
	
			Bitmap disabledButtonImage = resource
					.getImage(disabledBtnImageName);
			Drawable disabledButtonDrawable = new BitmapDrawable(context
					.getResources(), disabledButtonImage);
	
			Bitmap normalButtonImage = resource
					.getImage(normalBtnImageName);
			Drawable normalButtonDrawable = new BitmapDrawable(context
					.getResources(), normalButtonImage);
	
			StateListDrawable sld = getStateListDrawable(hotButtonDrawable,
					disabledButtonDrawable, normalButtonDrawable);
	
			mapButton.setImageDrawable(sld);
			mapButton.setBackgroundDrawable(normalButtonDrawable);
	
			mapButton.setOnClickListener(listener);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mapButton.setLayoutParams(params);
	
			mMapView.addView(mapButton);
		}
	}
	
	/**
	 * Example: with right at 480, a margin of 7 and both zoom buttons 50 px wide, zoom-in spans
	 * 423 to 473 and zoom-out spans 373 to 423 with no gap. The traffic buttons end at 366 after 7
	 * px of spacing. All buttons share the same bottom edge.
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{

		/** Place buttons */
		int newRight = right - RIGHT_MARGIN;
		int newBottom = bottom - BOTTOM_MARGIN;

		int nextRight = newRight;
		int nextBottom = newBottom;

		if (mZoomInButton != null)
		{
			nextRight = newRight - mZoomInButton.getMeasuredWidth();
			nextBottom = newBottom - mZoomInButton.getMeasuredHeight();
			mZoomInButton.layout(nextRight, nextBottom, newRight, newBottom);
		}

		if (mZoomOutButton != null)
		{
			newRight = nextRight;
			nextRight = newRight - mZoomOutButton.getMeasuredWidth();
			nextBottom = newBottom - mZoomOutButton.getMeasuredHeight();
			mZoomOutButton.layout(nextRight, nextBottom, newRight, newBottom);
		}

		/** Place traffic button */

		if (mTrafficShowButton != null && mTrafficHideButton != null)
		{
			// When both zoom buttons are hidden, the traffic buttons move back to the right margin
			// instead of leaving an empty gap.
			if (getZoomButtonVisibility() != false)
			{
				newRight = nextRight - BUTTON_SPACING;
			} else
			{
				newRight = right - RIGHT_MARGIN;
			}

			nextRight = newRight - mTrafficShowButton.getMeasuredWidth();
			nextBottom = newBottom - mTrafficShowButton.getMeasuredHeight();
			mTrafficShowButton
					.layout(nextRight, nextBottom, newRight, newBottom);

			// Both traffic buttons occupy the same slot, because only one of them is visible at a
			// time.
			nextRight = newRight - mTrafficHideButton.getMeasuredWidth();
			nextBottom = newBottom - mTrafficHideButton.getMeasuredHeight();
			mTrafficHideButton
					.layout(nextRight, nextBottom, newRight, newBottom);
		}

	}

	/**
	 * INVISIBLE keeps the zoom buttons' slot, but onLayout still checks visibility when placing
	 * the traffic buttons.
	 */
	void setZoomButtonsVisibility( boolean isVisible )
	{
		mZoomInButton.setVisibility(isVisible ? View.VISIBLE	: View.INVISIBLE);
		mZoomOutButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Returns true if either zoom button is visible; a null button counts as hidden.
	 */
	boolean getZoomButtonVisibility()
	{
		if ((mZoomInButton != null && mZoomInButton.getVisibility() == View.VISIBLE)
				|| (mZoomOutButton != null && mZoomOutButton.getVisibility() == View.VISIBLE))
		{
			return true;
		}
		return false;
	}

	/**
	 * When shown, only the button that matches the current traffic state becomes visible. The flag
	 * is stored afterwards so that later updateTrafficButton calls take effect.
	 */
	void setTrafficButtonVisibility( boolean isVisible )
	{
		if (!isVisible)
		{
			mTrafficShowButton.setVisibility(View.INVISIBLE);
			mTrafficHideButton.setVisibility(View.INVISIBLE);
		} else {
			mTrafficShowButton.setVisibility(!mMapView.getTileMapView().isTrafficLayerVisible() ? View.VISIBLE: View.INVISIBLE);
			mTrafficHideButton.setVisibility(mMapView.getTileMapView().isTrafficLayerVisible() ? View.VISIBLE : View.INVISIBLE);
		}

		mTrafficButtonVisible = isVisible;
	}

	/**
	 * Re-syncs zoom enablement and the traffic toggle after the map changes outside these buttons.
	 */
	void updateButtons() {
		updateZoomButtons();
		updateTrafficButton();
	}
}
