/*
 * Builds a list of User objects from a server answer: readPage, inherited from PageList, returns
 * the array, and each of its objects becomes a User in the same order.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表：状态、分页信息和data中的列表
 */
public class UserList extends PageList {
	public List<User> mUserList = new ArrayList<User>();

	public UserList(String result) {
		try {
			JSONArray array = readPage(result);
			// A null array leaves mUserList empty; an element that is not an object stops parsing
			// there but keeps the earlier users.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mUserList.add(new User(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
