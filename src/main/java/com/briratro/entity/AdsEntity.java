/*
 * Reads an ad's url, title and thumb from one JSON object. A missing or null key leaves that field
 * null, and a type error is only printed.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 广告
 */
public class AdsEntity {
	public String url;
	public String title;
	public String thumb;

	public AdsEntity(JSONObject info) {
		try {
			if (!info.isNull("url"))
				url = info.getString("url");
			if (!info.isNull("title"))
				title = info.getString("title");
			if (!info.isNull("thumb"))
				thumb = info.getString("thumb");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
