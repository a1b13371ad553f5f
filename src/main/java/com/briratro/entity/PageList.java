/*
 * Base for paged answers: a subclass constructor calls readPage once with the raw text, gets the
 * data array back and builds its own items from it.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 分页列表应答的公共部分：状态和分页信息；子类读取data中的列表
 */
public abstract class PageList {
	public AppState mState;
	public PageInfo mPageInfo;

	/** 读取状态和分页信息，返回data中的列表，没有data时返回null */
	protected JSONArray readPage(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		if (!json.isNull("state"))
			mState = new AppState(json.getJSONObject("state"));
		if (!json.isNull("pageInfo"))
			mPageInfo = new PageInfo(json.getJSONObject("pageInfo"));
		// Returns null rather than an empty array, so subclasses check for null before looping.
		return json.isNull("data") ? null : json.getJSONArray("data");
	}
}
