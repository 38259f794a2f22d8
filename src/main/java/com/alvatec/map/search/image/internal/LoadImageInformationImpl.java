/*
 * Wraps a coupon LoadImageInformation and turns its coupon image into an Image for callers. The
 * constructor rejects a null wrapped object, so each later call can use mJccInformation without a
 * check. getInternalObject hands the wrapped object back unchanged.
 */
package com.alvatec.map.search.image.internal;

import com.alvatec.common.data.Image;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.image.LoadImageInformation;

/**
 * Implementation for LoadImageInformation.
 */
public class LoadImageInformationImpl implements LoadImageInformation {

	private com.navbuilder.nb.coupon.LoadImageInformation mJccInformation;

	public LoadImageInformationImpl(com.navbuilder.nb.coupon.LoadImageInformation information)
			throws IllegalArgumentException {

		if (information == null) {
			throw new IllegalArgumentException("Passed reference cannot be null");
		}
		mJccInformation = information;
	}

	/**
	 * @see com.alvatec.map.search.image.LoadImageInformation#getImage()
	 */
	public Image getImage() throws IllegalArgumentException {
		NbiQALogger.logNbiApiCall((byte) 0,
				"LoadImageInformationImpl.getImage()", "");

		// A missing coupon image is reported as IllegalArgumentException instead of returning
		// null, so no Image is ever built from a null coupon image.
		if (mJccInformation.getCouponImage() == null) {
			throw new IllegalArgumentException("jccCouponImage is null!");
		}
		Image image = new Image(mJccInformation.getCouponImage().getImageUrl(), mJccInformation.getCouponImage().getImageBinary());

		NbiQALogger.logNbiApiCall((byte) 1,
				"LoadImageInformationImpl.getImage()", "");
		return image;
	}

	public Object getInternalObject() {
		return mJccInformation;
	}
}
