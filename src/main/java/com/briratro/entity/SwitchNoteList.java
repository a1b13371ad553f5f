/*
 * Uses readPage for the status and paging, then builds one SwitchNote from each data element. With
 * no data the list stays empty; a bad element ends the loop and keeps earlier notes.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 转贴/回购列表：状态、分页信息和data中的列表
 */
public class SwitchNoteList extends PageList {
	public List<SwitchNote> mSwitchNoteList = new ArrayList<SwitchNote>();

	public SwitchNoteList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mSwitchNoteList.add(new SwitchNote(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
