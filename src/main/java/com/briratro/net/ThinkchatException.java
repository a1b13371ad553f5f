/*
 * Wraps the IOException from Utility.openUrl so callers deal with one checked type, with the cause
 * kept.
 */
package com.briratro.net;

/**
 * A request that could not reach the server or read its answer.
 */
public class ThinkchatException extends Exception {

	private static final long serialVersionUID = 1L;

	public ThinkchatException(Throwable cause) {
		super(cause);
	}
}
