package com.alvatec.common.data;

/**
 * A loaded image: its URL and its encoded bytes.
 */
public class Image {

	private final String mUrl;
	private final byte[] mBytes;

	public Image(String url, byte[] bytes) {
		mUrl = url;
		mBytes = bytes;
	}

	public String getUrl() {
		return mUrl;
	}

	public byte[] getBytes() {
		return mBytes;
	}
}
