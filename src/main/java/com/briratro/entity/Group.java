/*
 * Named group of users parsed from a JSON object. "name" and "system" are required strings, and
 * the optional "value" array is turned element by element into User objects.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表类
 *
 */
public class Group {
	public List<User> mUserList = new ArrayList<User>();
	public String groupName;
	public String system;
	public boolean isSelected = false;

	public Group(JSONObject info) {
		JSONArray jsonArray;
		try {
			// If name or system is missing, the exception skips the array, so mUserList stays the
			// empty list from its initializer rather than null.
			groupName = info.getString("name");
			system = info.getString("system");
			if (!info.isNull("value")) {
				jsonArray = info.getJSONArray("value");
				mUserList = new ArrayList<User>();
				for(int i = 0; i < jsonArray.length(); i++) {
					mUserList.add(new User(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
