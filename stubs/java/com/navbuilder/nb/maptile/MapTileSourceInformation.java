// Stand-in for the NavBuilder library: a tile source (type, URL template, zoom range, tile size).
package com.navbuilder.nb.maptile;

public class MapTileSourceInformation {
	private final String mType;
	private final String mUrl;
	private final int mMinZoom;
	private final int mMaxZoom;
	private final int mTileSize;

	public MapTileSourceInformation(String type, String url, String format, String version, String copyright,
			boolean cacheable, int minZoom, int maxZoom, int refreshInterval, String language, String resolution,
			int tileSize) {
		mType = type;
		mUrl = url;
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mTileSize = tileSize;
	}

	public String getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getMinZoom() {
		return mMinZoom;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public int getTileSize() {
		return mTileSize;
	}
}
