/*
 * One friends-loop post, built either from a whole answer or from a bare item object. From a whole
 * answer it reads the state and the data object; both paths share read, so the fields are parsed
 * the same way.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 朋友圈动态：编号、发布者、内容和发布时间
 */
public class FriendsLoopItem {
	public AppState mState;
	public int id;
	public String nickname;
	public String headsmall;
	public String content;
	/** seconds */
	public long createtime;

	/**
	 * A whole answer: the state, and the item in "data".
	 */
	public FriendsLoopItem(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("data"))
				read(json.getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public FriendsLoopItem(JSONObject info) {
		try {
			read(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every key is optional: a missing id or time stays 0 and a missing string stays null. A wrong
	 * type is thrown to the constructor, which prints it and keeps the fields already set.
	 */
	private void read(JSONObject info) throws JSONException {
		if (!info.isNull("id"))
			id = info.getInt("id");
		if (!info.isNull("nickname"))
			nickname = info.getString("nickname");
		if (!info.isNull("headsmall"))
			headsmall = info.getString("headsmall");
		if (!info.isNull("content"))
			content = info.getString("content");
		if (!info.isNull("createtime"))
			createtime = info.getLong("createtime");
	}
}
