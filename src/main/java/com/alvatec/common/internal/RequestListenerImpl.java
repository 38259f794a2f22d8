package com.alvatec.common.internal;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIListener;
import com.alvatec.common.NBIRequest;

/**
 * Turns a NavBuilder handler's status callbacks into the SDK listener's callbacks for the SDK request.
 * Subclasses forward the result callback of their request type.
 */
public class RequestListenerImpl {

	protected final NBIRequest mRequest;
	protected final NBIListener mListener;

	public RequestListenerImpl(NBIRequest request, NBIListener listener) {
		mRequest = request;
		mListener = listener;
	}

	public void onRequestStart(NBHandler handler) {
		mListener.onRequestStart(mRequest);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		mListener.onRequestProgress(percentage, mRequest);
	}

	public void onRequestComplete(NBHandler handler) {
		mListener.onRequestComplete(mRequest);
	}

	public void onRequestCancelled(NBHandler handler) {
		mListener.onRequestCancelled(mRequest);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		mListener.onRequestError(new NBIException(exception), mRequest);
	}

	public void onRequestTimedOut(NBHandler handler) {
		mListener.onRequestTimeOut(mRequest);
	}
}
