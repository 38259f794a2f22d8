/*
 * Models an on-screen control that draws one of up to three bitmaps, picked by its current state.
 * Its bounds start at the origin, sized to the enabled image. setTopLeft moves the button and
 * keeps that size, while setRect replaces the bounds entirely. A button starts hidden and enabled,
 * and draw does not consult the visibility flag.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.alvatec.map.internal.resource.Resource;

/**
 * Button (supports 3 states: enabled, disabled, pressed)
 * 
 */
public class Button
{
	public static final int BUTTON_STATE_ENABLED = 1;
	public static final int BUTTON_STATE_DISABLED = 2;
	public static final int BUTTON_STATE_PRESSED = 3;
	
	private Bitmap mBitmap;
	private Bitmap mBitmapDisable;
	private Bitmap mBitmapPressed;
	
	private int mState;
	
	private Rect mRect;
	private boolean mVisible;

	
	/**
	 * enableImage must resolve to a bitmap, because its width and height set the initial bounds. A
	 * null disable or pressed image leaves that bitmap null, so nothing is drawn in that state.
	 * The button always starts in the enabled state.
	 */
	public Button(Resource res, int state, String enableImage, String disableImage, String pressedImage)
	{
		mBitmap = res.getImage(enableImage);
		
		if(disableImage != null)
		{
			mBitmapDisable = res.getImage(disableImage);
		}
		
		if(pressedImage != null)
		{
			mBitmapPressed = res.getImage(pressedImage);
		}
		
		mState = BUTTON_STATE_ENABLED;
		
		mRect = new Rect();
		mRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
		mVisible = false;
	}
	
	/**
	 * No pressed image is loaded here, so BUTTON_STATE_PRESSED draws nothing for buttons built
	 * this way.
	 */
	public Button(Resource res, int state, String enableImage, String disableImage)
	{
		mBitmap = res.getImage(enableImage);
		
		if(disableImage != null)
		{
			mBitmapDisable = res.getImage(disableImage);
		}
		
		mState = BUTTON_STATE_ENABLED;
		
		mRect = new Rect();
		mRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
		mVisible = false;
	}

	
	public void setEnable(boolean enable)
	{
		mState = enable? BUTTON_STATE_ENABLED : BUTTON_STATE_DISABLED;
	}
	
	public boolean isEnabled()
	{
		// The pressed state counts as enabled; only the disabled state returns false.
		return (mState != BUTTON_STATE_DISABLED);
	}
	
	
	/**
	 * Accepts any int; values other than the three constants fall to the default branch in draw
	 * and render nothing.
	 */
	public void setState(int state)
	{
		mState = state;
	}
	
	public int getState()
	{
		return mState;
	}

	
	public void setVisible(boolean visible)
	{
		mVisible = visible; 
	}
	
	
	public boolean isVisible()
	{
		return mVisible;
	}
	
	public void setTopLeft(int left, int top)
	{
		// Keeps the current size. For example, a 40x30 button moved to (10, 20) gets bounds (10,
		// 20, 50, 50).
		mRect.set(left, top, left+mRect.width(), top+mRect.height());
	}
	
	
	public int getTop()
	{
		return mRect.top;
	}
	
	public int getLeft()
	{
		return mRect.left;
	}
	
	public void setRect(int left, int top, int right, int bottom)
	{
		mRect.set(left, top, right, bottom);
	}
	
	public int getWidth()
	{
		return mRect.width();
	}
	
	public int getHeight()
	{
		return mRect.height();
	}
	
	/**
	 * True only when the given rectangle lies entirely inside the button's bounds.
	 */
	public boolean contains(Rect rect)
	{
		return mRect.contains(rect);
	}
	
	
	/**
	 * Draws the bitmap that matches the current state.
	 * 
	 * @param canvas the canvas to draw on
	 */
	public void draw(Canvas canvas)
	{
		if(canvas == null)
		{
			return;
		}
		
		Bitmap bitmap = null;

		switch(mState)
		{
			case BUTTON_STATE_ENABLED:
				bitmap = mBitmap;
				break;
			case BUTTON_STATE_DISABLED:
				bitmap = mBitmapDisable;
				break;
			case BUTTON_STATE_PRESSED:
				bitmap = mBitmapPressed;
				break;
			default:
				break;
		}
		
	    // Skips drawing when the current state has no bitmap, as with an absent disabled or
	    // pressed image.
	    if (bitmap != null)
	    {
		    canvas.drawBitmap(bitmap, mRect.left, mRect.top, null);
	    }
	 }		
}
