/*
 * Uses readPage for the status and paging, then builds one ShiborEntity from each data element.
 * With no data the list stays empty; a bad element ends the loop and keeps the rates read so far.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Shibor利率列表：状态、分页信息和data中的列表
 */
public class ShiborList extends PageList {
	public List<ShiborEntity> mShiborList = new ArrayList<ShiborEntity>();

	public ShiborList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mShiborList.add(new ShiborEntity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
