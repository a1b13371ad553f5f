/*
 * Parses a raw JSON response string into a status object taken from "state" plus the "active" and
 * "reason" strings from the "data" object.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 点滴验证状态
 *
 */
public class IdentificationState {
	public AppState mState;
	public String state;
	public String reason;
	
	public IdentificationState(String result) {
		try {
			// Malformed text throws here and leaves all three fields null; a data object missing
			// "active" also leaves reason null.
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("state")) {
				mState = new AppState(jsonObject.getJSONObject("state"));
			}
			
			if (!jsonObject.isNull("data")) {
				JSONObject subObject = jsonObject.getJSONObject("data");
				state = subObject.getString("active");
				reason = subObject.getString("reason");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
