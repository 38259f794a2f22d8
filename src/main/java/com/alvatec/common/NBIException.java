package com.alvatec.common;

import com.navbuilder.nb.NBException;

/**
 * A request failure, with the server's error code.
 */
public class NBIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public NBIException(NBException cause) {
		super(cause.getMessage(), cause);
		mErrorCode = cause.getErrorCode();
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
