/*
 * Loads a coupon image from a URL and reports it to a LoadImageListener. The constructor creates
 * the engine parameter and handler once. The start, cancel and progress methods each pass straight
 * to that handler, with no logging, unlike the fuel search request.
 */
package com.alvatec.map.search.image;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBLoadCouponImageRequestListener;
import com.navbuilder.nb.coupon.LoadImageHandler;
import com.navbuilder.nb.coupon.LoadImageParameter;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.image.internal.LoadImageListenerImpl;

public class LoadImageRequest extends SearchRequest implements NBIObject{
    private LoadImageParameter mJccParameter;
    private LoadImageHandler mJccHandler;

    /**
     * Constructs LoadImageRequest object.
     *
     * @param nbiContext  NBIContext
     * @param imageURL    CouponPOI image url
     * @param listener    LoadImageListener
     * @throws IllegalArgumentException
     */
    public LoadImageRequest(NBIContext nbiContext, String imageURL, LoadImageListener listener)
            throws IllegalArgumentException {
        // When several arguments are null, only the first in the order context, URL, listener is
        // reported.
        if ( (nbiContext == null) || (imageURL == null) || (listener == null)) {
            if ( nbiContext == null )
                throw new IllegalArgumentException("context is null");
            if ( imageURL == null )
                throw new IllegalArgumentException("imageURL is null");
            if ( listener == null )
                throw new IllegalArgumentException("listener is null");
        }

        mJccParameter = new LoadImageParameter( imageURL );
        NBIContextImpl nbiContextImpl = (NBIContextImpl) nbiContext.getInternalObject();

        // The public listener is wrapped in LoadImageListenerImpl, which receives this request,
        // and then in the connector's listener before the handler is created from the context's
        // NBContext.
        com.navbuilder.nb.coupon.LoadImageListener jccLoadImageListener = new LoadImageListenerImpl(
                this, listener);
        mJccHandler = NBHandlerFactory.createLoadCouponImageHandler(
                new NBLoadCouponImageRequestListener(jccLoadImageListener), nbiContextImpl.getNBContext() );
    }

    public void startRequest() {
        // The same parameter object is sent on every start, so starting again repeats the load of
        // the same URL.
        mJccHandler.startRequest(mJccParameter);
    }

    public void cancelRequest() {
        mJccHandler.cancelRequest();
    }

    public boolean isRequestInProgress() {
        return mJccHandler.isRequestInProgress();
    }

    public Object getInternalObject() {
        // Returns the image parameter rather than the handler.
        return mJccParameter;
    }
}
