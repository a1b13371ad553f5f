/*
 * Reads one province (or bank) object, turning its childList array into ChildCity entries in
 * order. A missing key leaves its field null. An exception partway through the children stops
 * reading there but keeps the fields and cities already read.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市，或银行（name）
 */
public class Country {
	public String id;
	public String name;
	public String country;
	public List<ChildCity> childList = new ArrayList<ChildCity>();

	public Country(JSONObject info) {
		try {
			if (!info.isNull("id"))
				id = info.getString("id");
			if (!info.isNull("name"))
				name = info.getString("name");
			if (!info.isNull("country"))
				country = info.getString("country");
			if (!info.isNull("childList")) {
				JSONArray array = info.getJSONArray("childList");
				for (int i = 0; i < array.length(); i++) {
					childList.add(new ChildCity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
