/*
 * Checked exception that this package's wrappers throw in place of org.json's own; it carries only
 * the message, so callers catch one type.
 */
package com.briratro.org.json;

/**
 * Thrown when JSON text can't be parsed or a value is missing or of another type.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
