package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态列表：状态、分页信息和data中的列表
 */
public class FriendsLoop {
	public AppState mState;
	public PageInfo mPageInfo;
	public List<FriendsLoopItem> mFriendsLoopList = new ArrayList<FriendsLoopItem>();

	public FriendsLoop(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("pageInfo"))
				mPageInfo = new PageInfo(json.getJSONObject("pageInfo"));
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					mFriendsLoopList.add(new FriendsLoopItem(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
