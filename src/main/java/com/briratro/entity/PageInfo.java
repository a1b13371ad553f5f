/*
 * Reads currentPage and totalPage. Either stays 0 when absent, so an answer without paging reads
 * as page 0 of 0.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 分页信息
 */
public class PageInfo {
	public int currentPage;
	public int totalPage;

	public PageInfo(JSONObject info) {
		try {
			if (!info.isNull("currentPage"))
				currentPage = info.getInt("currentPage");
			if (!info.isNull("totalPage"))
				totalPage = info.getInt("totalPage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
