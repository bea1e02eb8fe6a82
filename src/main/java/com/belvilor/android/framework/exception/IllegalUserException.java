/*
 * Checked exception caught around the session user lookup; the request code logs its message and
 * then sends no token header.
 */
package com.belvilor.android.framework.exception;

public class IllegalUserException extends Exception {

	public IllegalUserException() {
		super();
	}

	public IllegalUserException(String msg) {
		super(msg);
	}

	public IllegalUserException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public IllegalUserException(Throwable cause) {
		super(cause);
	}

}
