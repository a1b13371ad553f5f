package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警票据列表：状态、分页信息和data中的列表
 */
public class TicketNumList {
	public AppState mState;
	public PageInfo mPageInfo;
	public List<TicketNumEntity> mTicketNumList = new ArrayList<TicketNumEntity>();

	public TicketNumList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("pageInfo"))
				mPageInfo = new PageInfo(json.getJSONObject("pageInfo"));
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					mTicketNumList.add(new TicketNumEntity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
