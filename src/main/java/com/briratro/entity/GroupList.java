/*
 * Parses a friend-group answer: the state becomes an AppState and each data element a Group, in
 * order. Missing keys leave mState null or the list empty. A parse error keeps whatever was read
 * before it.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组列表：状态和data中的列表
 */
public class GroupList {
	public AppState mState;
	public List<Group> mGroupList = new ArrayList<Group>();

	public GroupList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					mGroupList.add(new Group(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
