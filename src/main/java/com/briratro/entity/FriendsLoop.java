/*
 * Uses readPage for the status and paging, then builds a FriendsLoopItem from each data element
 * through its JSONObject constructor. Without data the list stays empty.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态列表：状态、分页信息和data中的列表
 */
public class FriendsLoop extends PageList {
	public List<FriendsLoopItem> mFriendsLoopList = new ArrayList<FriendsLoopItem>();

	public FriendsLoop(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mFriendsLoopList.add(new FriendsLoopItem(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
