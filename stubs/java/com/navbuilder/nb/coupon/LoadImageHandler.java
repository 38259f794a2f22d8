// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.search.SearchHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads an image by reading its URL (java.net.URL); a URL that can't be read ends in an error. */
public class LoadImageHandler extends SearchHandler<LoadImageListener> {

	/** The error of an image URL that can't be read. */
	public static final int ERROR_IMAGE_UNREADABLE = 3101;

	public LoadImageHandler(LoadImageListener listener) {
		super(listener);
	}

	public void startRequest(final LoadImageParameter params) {
		post(() -> {
			byte[] bytes;
			try (InputStream in = new URL(params.getImageUrl()).openStream()) {
				bytes = in.readAllBytes();
			} catch (IOException e) {
				throw new NBException(ERROR_IMAGE_UNREADABLE, params.getImageUrl());
			}
			mListener.onLoadImage(new LoadImageInformation(new CouponImage(params.getImageUrl(), bytes)), this);
		});
	}
}
