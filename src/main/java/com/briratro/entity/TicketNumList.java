/*
 * Builds the list of warning tickets from a server answer: readPage, inherited from PageList,
 * returns an array, and each of its objects becomes a TicketNumEntity in the same order.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警票据列表：状态、分页信息和data中的列表
 */
public class TicketNumList extends PageList {
	public List<TicketNumEntity> mTicketNumList = new ArrayList<TicketNumEntity>();

	public TicketNumList(String result) {
		try {
			JSONArray array = readPage(result);
			// A null array leaves the list empty; a JSONException stops the loop but keeps the
			// items read so far.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mTicketNumList.add(new TicketNumEntity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
