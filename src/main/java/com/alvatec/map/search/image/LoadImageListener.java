package com.alvatec.map.search.image;

import com.alvatec.common.NBIListener;

/**
 * Implement to interpret the results of a load image request.
 */
public interface LoadImageListener extends NBIListener{
	 void onLoadImage(LoadImageInformation loadImageInformation, LoadImageRequest loadImageRequest);
}
