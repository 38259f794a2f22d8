package com.alvatec.map.android;

import android.graphics.Bitmap;

/**
 * The image a pin is drawn with and its tip: the point of the image that
 * touches the pin's location.
 */
public class PinImage
{
	private int mTipX;
	private int mTipY;
	private Bitmap mImage;

	public PinImage()
	{
	}

	public PinImage(int tipX, int tipY, Bitmap image)
	{
		mTipX = tipX;
		mTipY = tipY;
		mImage = image;
	}

	public int getTipX()
	{
		return mTipX;
	}

	public void setTipX(int tipX)
	{
		mTipX = tipX;
	}

	public int getTipY()
	{
		return mTipY;
	}

	public void setTipY(int tipY)
	{
		mTipY = tipY;
	}

	public Bitmap getImage()
	{
		return mImage;
	}

	public void setImage(Bitmap image)
	{
		mImage = image;
	}
}
