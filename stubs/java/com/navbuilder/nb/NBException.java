// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb;

/** A NavBuilder failure with its error code and, optionally, the item it concerns. */
public class NBException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;
	private final Object mCustomData;

	public NBException(int errorCode) {
		this(errorCode, null);
	}

	public NBException(int errorCode, Object customData) {
		super("NavBuilder error " + errorCode);
		mErrorCode = errorCode;
		mCustomData = customData;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public Object getCustomData() {
		return mCustomData;
	}
}
