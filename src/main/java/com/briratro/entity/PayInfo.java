/*
 * Takes an already parsed answer object, not text, and reads the state and the payment url nested
 * in data. url stays null when data or its url is missing.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 充值订单：支付地址在data的"url"中
 */
public class PayInfo {
	public AppState mState;
	public String url;

	public PayInfo(JSONObject info) {
		try {
			if (!info.isNull("state"))
				mState = new AppState(info.getJSONObject("state"));
			if (!info.isNull("data")) {
				JSONObject data = info.getJSONObject("data");
				if (!data.isNull("url"))
					url = data.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
