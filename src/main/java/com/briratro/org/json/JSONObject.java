/*
 * Wraps a platform org.json object and offers the reads the entity classes use: null checks,
 * strings, numbers, nested objects and arrays. Every getter calls the matching org.json method and
 * rethrows any failure as this package's JSONException, keeping only the message. Nested values
 * come back wrapped again, so callers never handle org.json types.
 */
package com.briratro.org.json;

/**
 * A JSON object read from text; the parsing is done by the platform's org.json.
 */
public class JSONObject {

	private final org.json.JSONObject mObject;

	/**
	 * Throws JSONException when source is not the text of a JSON object.
	 */
	public JSONObject(String source) throws JSONException {
		try {
			mObject = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Package-private, so it is used only to wrap objects found inside another wrapper.
	 */
	JSONObject(org.json.JSONObject object) {
		mObject = object;
	}

	/**
	 * True when the key is absent or its value is JSON null.
	 */
	public boolean isNull(String key) {
		return mObject.isNull(key);
	}

	/**
	 * Numbers and booleans come back as their text.
	 */
	public String getString(String key) throws JSONException {
		try {
			return mObject.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Fails when the key is missing or the value is not a number. A numeric string or a double is
	 * converted; for example, 2.7 gives 2.
	 */
	public int getInt(String key) throws JSONException {
		try {
			return mObject.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return mObject.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(mObject.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(mObject.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
