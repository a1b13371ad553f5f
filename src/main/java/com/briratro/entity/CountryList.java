/*
 * Parses a whole answer: the state object becomes an AppState and each data element a Country. If
 * the text is not valid JSON, mState stays null and the list stays empty, so a null mState marks
 * an unreadable answer.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表（省份及其城市）或银行列表：状态和data中的列表
 */
public class CountryList {
	public AppState mState;
	public List<Country> mCountryList = new ArrayList<Country>();

	public CountryList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("state"))
				mState = new AppState(json.getJSONObject("state"));
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					mCountryList.add(new Country(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
