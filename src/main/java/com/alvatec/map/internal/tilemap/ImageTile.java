package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;

import com.navbuilder.nb.maptile.MapTile;

/**
 * Pairs a decoded bitmap with its format and source MapTile. It holds the given references
 * unchanged.
 */
public class ImageTile
{
	private Bitmap mImage;
	private String mFormat;
	private MapTile mJccMapTile;
	
	public ImageTile(Bitmap image, String format, MapTile jccMapTile)
	{
		this.mImage = image;
		this.mFormat = format;
		this.mJccMapTile = jccMapTile;
	}
	
	/**
	 * Get the image that this entry represents.
	 * 
	 * @return the image that this entry represents.
	 */
	public Bitmap getImage()
	{
		return mImage;
	}
	
	/**
	 * The image format of this entry.
	 * 
	 * @return the image format of this entry.
	 */
	public String getFormat()
	{
		return mFormat;
	}
	
	/**
	 * The maptile that this image represents.
	 * 
	 * @return the maptile that this image represents.
	 */
	public MapTile getMapTile()
	{
		return mJccMapTile;
	}
}
