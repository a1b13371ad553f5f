/*
 * Reads the answer to an SMS code request: the "state" object becomes an AppState, and "code"
 * inside "data" becomes mVerifyCode.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 短信验证码的返回：验证码在data的"code"中
 */
public class VerifyCode {
	public AppState mState;
	public String mVerifyCode;

	public VerifyCode(String result) {
		try {
			// Text that is not a JSON object, or a state or data that is not an object, stops
			// parsing; fields not reached stay null.
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("code"))
					mVerifyCode = data.getString("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
