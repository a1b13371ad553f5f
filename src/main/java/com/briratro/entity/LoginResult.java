/*
 * Parses the answer text into mState and a User read from the data object. Either one stays null
 * when its key is absent or the text is not JSON.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 登录、注册、用户详情的返回：状态和data中的用户
 */
public class LoginResult {
	public AppState mState;
	public User mUser;

	public LoginResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("data"))
				mUser = new User(json.getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
