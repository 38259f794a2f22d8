package com.alvatec.map.android;

import com.alvatec.common.data.MapLocation;
import com.alvatec.common.data.Place;

/**
 * A pin on the map: a pin type, the place it marks, the title and subtitle its
 * bubble shows and the image it is drawn with.
 */
public class Pin
{
	/**
	 * How the halo (error radius circle) around a pin is drawn.
	 */
	public static class HaloAttributes
	{
		public enum BorderStyle
		{
			SOLID,
			DASHED
		}

		private static final int HALO_COLOR = 0xFF3399FF;

		public int getFillColor()
		{
			return HALO_COLOR;
		}

		public boolean getFillColorEnable()
		{
			return true;
		}

		public int getBorderColor()
		{
			return HALO_COLOR;
		}

		public BorderStyle getBorderStyle()
		{
			return BorderStyle.SOLID;
		}

		public float getStrokeWidth()
		{
			return 2.0f;
		}

		public int getScreenBorderColor()
		{
			return HALO_COLOR;
		}

		public int getScreenBorderWidthInDp()
		{
			return 4;
		}

		/** The halo is not drawn below this zoom level. */
		public int getMinZoomLevelToDraw()
		{
			return 10;
		}

		/** The halo is not drawn when its radius is smaller than this. */
		public int getMinRadiusInPixelToDraw()
		{
			return 5;
		}
	}

	private final int mPinType;
	private Place mPlace;
	private final boolean mDropPin;
	private String mTitle = "";
	private String mSubTitle = "";
	private PinImage mPinImage;
	private POILayer mPOILayer;
	private boolean mValidPlaceInfo;
	private HaloAttributes mHaloAttributes;
	private double mErrorRadius;

	public Pin(int pinType, Place place)
	{
		this(pinType, place, false);
	}

	/**
	 * @param dropPin true for a pin dropped on the map by the user
	 */
	public Pin(int pinType, Place place, boolean dropPin)
	{
		mPinType = pinType;
		mDropPin = dropPin;
		setPlace(place);
	}

	public int getPinType()
	{
		return mPinType;
	}

	public boolean isDropPin()
	{
		return mDropPin;
	}

	public Place getPlace()
	{
		return mPlace;
	}

	/**
	 * Sets the place; the title becomes the place's name and the subtitle its address.
	 */
	public void setPlace(Place place)
	{
		mPlace = place;
		String name = place.getName();
		setTitle(name != null ? name : "");
		setSubTitle(addressLine(place.getLocation()));
	}

	private static String addressLine(MapLocation location)
	{
		if (location == null)
		{
			return "";
		}
		String street = join(" ", location.getAddress(), location.getStreet());
		String region = join(" ", location.getState(), location.getPostalCode());
		return join(", ", street, location.getCity(), region);
	}

	private static String join(String separator, String... parts)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : parts)
		{
			if (part != null && part.length() > 0)
			{
				if (sb.length() > 0)
				{
					sb.append(separator);
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	/**
	 * @return the subtitle, never null
	 */
	public String getSubTitle()
	{
		return mSubTitle;
	}

	public void setSubTitle(String subTitle)
	{
		mSubTitle = subTitle != null ? subTitle : "";
	}

	public PinImage getPinImage()
	{
		return mPinImage;
	}

	/**
	 * @return false if pinImage is null
	 */
	public boolean setPinImage(PinImage pinImage)
	{
		if (pinImage == null)
		{
			return false;
		}
		mPinImage = pinImage;
		return true;
	}

	public POILayer getPOILayer()
	{
		return mPOILayer;
	}

	public void setPOILayer(POILayer poiLayer)
	{
		mPOILayer = poiLayer;
	}

	/**
	 * Marks whether the place holds a resolved address.
	 */
	public void setValidPlaceInfo(boolean valid)
	{
		mValidPlaceInfo = valid;
	}

	/**
	 * @return the pin's own halo attributes, or null for the default ones
	 */
	public HaloAttributes getHaloAttributes()
	{
		return mHaloAttributes;
	}

	/**
	 * @return the radius in meters of the halo drawn around the pin
	 */
	public double getErrorRadius()
	{
		return mErrorRadius;
	}
}
