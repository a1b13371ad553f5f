/*
 * Uses readPage for the status and paging, then builds one LineQueryEntity from each data element.
 * With no data the list stays empty; a bad element ends the loop and keeps earlier results.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 行号查询结果：状态、分页信息和data中的列表
 */
public class LineQueryList extends PageList {
	public List<LineQueryEntity> mLineQueryList = new ArrayList<LineQueryEntity>();

	public LineQueryList(String result) {
		try {
			JSONArray array = readPage(result);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					mLineQueryList.add(new LineQueryEntity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
