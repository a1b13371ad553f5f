/*
 * Uses readPage for the status and paging, then builds one TicketFriendEntity from each data
 * element. With no data the list stays empty; a bad element ends the loop and keeps the articles
 * read before it.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 票友文章列表：状态、分页信息和data中的列表
 */
public class TicketFriendList extends PageList {
	public List<TicketFriendEntity> mTicketFriendtList = new ArrayList<TicketFriendEntity>();

	public TicketFriendList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mTicketFriendtList.add(new TicketFriendEntity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
