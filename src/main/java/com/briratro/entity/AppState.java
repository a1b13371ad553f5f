/*
 * Parses an answer status into code and errorMsg, first unwrapping a "state" object when one is
 * present. A missing code stays 0, which counts as success under this class's rule.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 接口返回状态：code为0表示成功，否则errorMsg说明原因
 */
public class AppState {
	public int code;
	public String errorMsg;

	/**
	 * Takes the "state" object, or a whole answer {"state":{...}}.
	 */
	public AppState(JSONObject info) {
		try {
			if (!info.isNull("state")) {
				info = info.getJSONObject("state");
			}
			if (!info.isNull("code"))
				code = info.getInt("code");
			if (!info.isNull("errorMsg"))
				errorMsg = info.getString("errorMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
