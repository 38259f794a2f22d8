package com.alvatec.map.geocode;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBReverseGeocodeRequestListener;
import com.navbuilder.nb.geocode.ReverseGeocodeHandler;
import com.navbuilder.nb.geocode.ReverseGeocodeParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.NBIRequest;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;

/**
 * The ReverseGeocodeRequest class is used to handle the reverse geocode request
 */
public class ReverseGeocodeRequest implements NBIRequest, NBIObject {
    /**
     * An instance only exists once context and listener are both non-null, because the constructor
     * throws otherwise. So these fields are set whenever any other method runs.
     */
    private NBIContext mContext = null;
    private ReverseGeocodeHandler mJccHandler = null;
    private ReverseGeocodeParameters mJccParameters = null;
    private ReverseGeocodeListener mListener = null;

    /**
     * Constructor for ReverseGeocodeRequest
     * 
     * @param context the NBIContext which contains the User/Context info
     * @param latitude the latitude of the center
     * @param longitude the longitude of the center
     * @param routable whether to get a routable position, true returns routable position while false returns not routable position
     * @param listener the callback for the client to handle the request status and receive the callback data
     */
    public ReverseGeocodeRequest(NBIContext context, double latitude, double longitude, boolean routable,
            ReverseGeocodeListener listener) {
        // Check the parameter
        if ((context != null) && (listener != null)) {
            mContext = context;
            mListener = listener;

            // Build the parameter
            mJccParameters = new ReverseGeocodeParameters(latitude, longitude);
            mJccParameters.setRoutable(routable);
            // The internal listener gets both this request and the client listener. The handler
            // only sees it through the NBReverseGeocodeRequestListener wrapper.
            ReverseGeocodeListenerImpl internalListener = new ReverseGeocodeListenerImpl(this, mListener);
            // The context's internal object must be an NBIContextImpl. Any other type fails here
            // with a ClassCastException.
            NBIContextImpl contextImpl = (NBIContextImpl) mContext.getInternalObject();
            mJccHandler = NBHandlerFactory.createReverseGeocodeHandler(new NBReverseGeocodeRequestListener(
                    internalListener), contextImpl.getNBContext());
        } else {
            // Context is checked first, so when both arguments are null the message names the
            // context.
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            } else {
                throw new IllegalArgumentException("listener is null");
            }
        }
    }

    /**
     * Executes the request.
     *
     */
    public void startRequest() {
        // Each API call is logged with flag 0 before the handler call and flag 1 after it. If the
        // handler throws, only the first entry is written.
        NbiQALogger.logNbiApiCall((byte) 0, "ReverseGeocodeRequest.startRequest()", "");
        mJccHandler.startRequest(mJccParameters);
        NbiQALogger.logNbiApiCall((byte) 1, "ReverseGeocodeRequest.startRequest()", "");
    }

    /**
     * Cancels the request
     *
     */
    public void cancelRequest() {
        NbiQALogger.logNbiApiCall((byte) 0, "ReverseGeocodeRequest.cancelRequest()", "");
        mJccHandler.cancelRequest();
        NbiQALogger.logNbiApiCall((byte) 1, "ReverseGeocodeRequest.cancelRequest()", "");
    }

    /**
     * This is a interface for internal use only. SDK users should not call this method.
     */
    public Object getInternalObject() {
        // Returns the handler built in the constructor, not the parameters or the listener.
        return mJccHandler;
    }

    /**
     * Determines if there is an active request
     *
     * @return true if there is an active request, false otherwise
     */
    public boolean isRequestInProgress() {
        NbiQALogger.logNbiApiCall((byte) 0, "ReverseGeocodeRequest.isRequestInProgress()", "");
        boolean ret = mJccHandler.isRequestInProgress();

        // The result is appended to the exit log entry as a string.
        NbiQALogger.logNbiApiCall((byte) 1, "ReverseGeocodeRequest.isRequestInProgress()", "" + ret);

        return ret;
    }

}
