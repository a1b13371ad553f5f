package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态：发布者、内容、图片、点赞和回复
 */
public class FriendsLoopItem {
	public AppState mState;
	public int id;
	public String uid;
	public String nickname;
	public String headsmall;
	public String content;
	/** seconds */
	public long createtime;
	public List<Picture> picList = new ArrayList<Picture>();
	public List<CommentUser> praiseList = new ArrayList<CommentUser>();
	public List<CommentUser> replyList = new ArrayList<CommentUser>();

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
	 * picList items carry "smallUrl" and "originUrl".
	 */
	private void read(JSONObject info) throws JSONException {
		if (!info.isNull("id"))
			id = info.getInt("id");
		if (!info.isNull("uid"))
			uid = info.getString("uid");
		if (!info.isNull("nickname"))
			nickname = info.getString("nickname");
		if (!info.isNull("headsmall"))
			headsmall = info.getString("headsmall");
		if (!info.isNull("content"))
			content = info.getString("content");
		if (!info.isNull("createtime"))
			createtime = info.getLong("createtime");
		if (!info.isNull("picList")) {
			JSONArray array = info.getJSONArray("picList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject pic = array.getJSONObject(i);
				picList.add(new Picture(pic.getString("smallUrl"), pic.getString("originUrl")));
			}
		}
		if (!info.isNull("praiseList")) {
			JSONArray array = info.getJSONArray("praiseList");
			for (int i = 0; i < array.length(); i++) {
				praiseList.add(new CommentUser(array.getJSONObject(i)));
			}
		}
		if (!info.isNull("replyList")) {
			JSONArray array = info.getJSONArray("replyList");
			for (int i = 0; i < array.length(); i++) {
				replyList.add(new CommentUser(array.getJSONObject(i)));
			}
		}
	}
}
