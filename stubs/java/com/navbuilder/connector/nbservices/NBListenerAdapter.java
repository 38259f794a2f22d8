// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.NBHandlerListener;

/** Hands a handler's callbacks on to the listener it wraps; each subclass adds its result callback. */
public abstract class NBListenerAdapter<L extends NBHandlerListener> implements NBHandlerListener {

	protected final L mListener;

	protected NBListenerAdapter(L listener) {
		mListener = listener;
	}

	public void onRequestStart(NBHandler handler) {
		mListener.onRequestStart(handler);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		mListener.onRequestProgress(percentage, handler);
	}

	public void onRequestComplete(NBHandler handler) {
		mListener.onRequestComplete(handler);
	}

	public void onRequestCancelled(NBHandler handler) {
		mListener.onRequestCancelled(handler);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		mListener.onRequestError(exception, handler);
	}

	public void onRequestTimedOut(NBHandler handler) {
		mListener.onRequestTimedOut(handler);
	}
}
