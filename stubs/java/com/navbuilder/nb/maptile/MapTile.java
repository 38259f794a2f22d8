// Stand-in for the NavBuilder library: one requested map tile (position, zoom, type, size).
package com.navbuilder.nb.maptile;

public class MapTile {
	private final int mX;
	private final int mY;
	private final int mZ;
	private final String mType;
	private final int mPriority;
	private final int mSize;
	private final String mFormat;
	private final byte[] mRouteID;
	private String mLocale;
	private String mRouteColor;
	private MapTileSourceInformation mSource;
	private int mCacheTimeout;
	private String mUserParameter;
	private boolean mForce256;

	public MapTile(int x, int y, int z, String type, int priority, int size, String resolution,
			String format, boolean prefetch) {
		this(x, y, z, type, priority, size, resolution, format, null, prefetch);
	}

	/** @param routeID the route a route tile shows */
	public MapTile(int x, int y, int z, String type, int priority, int size, String resolution,
			String format, byte[] routeID, boolean prefetch) {
		mX = x;
		mY = y;
		mZ = z;
		mType = type;
		mPriority = priority;
		mSize = size;
		mFormat = format;
		mRouteID = routeID;
	}

	/** Nothing about tiles is kept on storage by this stand-in. */
	public static void saveMapTileInformation() {
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getZ() {
		return mZ;
	}

	public String getType() {
		return mType;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getSize() {
		return mSize;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setLocale(String locale) {
		mLocale = locale;
	}

	public void setRouteColor(String color) {
		mRouteColor = color;
	}

	public MapTileSourceInformation getMapTileSourceInformation() {
		return mSource;
	}

	/** An app's tile source: the tile is read from the source's URL template. */
	public void setMapTileSourceInformation(MapTileSourceInformation source) {
		mSource = source;
	}

	public void setCacheTimeout(int timeout) {
		mCacheTimeout = timeout;
	}

	public String getUserParameter() {
		return mUserParameter;
	}

	public void setUserParameter(String userParameter) {
		mUserParameter = userParameter;
	}

	public boolean isForce256() {
		return mForce256;
	}

	public void setForce256() {
		mForce256 = true;
	}

	/** @return the quad key of the tile: one digit 0-3 per zoom level */
	public String toQuadKey() {
		StringBuilder key = new StringBuilder();
		for (int i = mZ; i > 0; i--) {
			int mask = 1 << (i - 1);
			key.append(((mX & mask) != 0 ? 1 : 0) + ((mY & mask) != 0 ? 2 : 0));
		}
		return key.toString();
	}

	/** @return the key naming this tile among all tiles of all sources */
	public String getMapKey() {
		StringBuilder key = new StringBuilder(mType).append(':').append(mX).append(':').append(mY)
				.append(':').append(mZ).append(':').append(mSize);
		if (mSource != null) {
			key.append(':').append(mSource.getUrl()).append(':').append(mUserParameter);
		}
		return key.toString();
	}
}
