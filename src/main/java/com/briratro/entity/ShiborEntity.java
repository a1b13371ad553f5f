/*
 * Price row parsed from a JSON object's name, data, type and bp keys. Each key is copied only when
 * present and not null; otherwise the field stays null.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 拆借价格
 */
public class ShiborEntity {
	public String name;
	public String data;
	public String type;
	public String bp;
	
	public ShiborEntity(JSONObject info) {
		try {
			if (!info.isNull("name"))
				name = info.getString("name");
			
			if (!info.isNull("data"))
				data = info.getString("data");
			
			if (!info.isNull("type"))
				type = info.getString("type");

			if (!info.isNull("bp"))
				bp = info.getString("bp");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
