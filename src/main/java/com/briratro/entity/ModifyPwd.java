/*
 * Keeps only the answer's state; mState stays null when the text is not JSON or has no state.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 修改密码的返回
 */
public class ModifyPwd {
	public AppState mState;

	public ModifyPwd(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
