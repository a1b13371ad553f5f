/*
 * Thin wrapper over a platform org.json array. It returns elements as this package's JSONObject
 * and turns org.json errors into this package's JSONException with the same message. It is built
 * inside this package, as JSONObject.getJSONArray does.
 */
package com.briratro.org.json;

/**
 * A JSON array taken from a JSONObject; the platform's org.json holds the values.
 */
public class JSONArray {

	private final org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray array) {
		mArray = array;
	}

	public int length() {
		return mArray.length();
	}

	/**
	 * Throws when the index is out of range or the element is not an object.
	 */
	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
