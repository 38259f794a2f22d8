package com.alvatec.map.search.image;

import com.alvatec.common.data.Image;

/**
 * Provide information from an load image response.
 */
public interface LoadImageInformation {

    /**
     * Get the requested image.
     *
     * @return The image from the load image response.
     */
    Image getImage();
}
