/*
 * Reads a bank branch's name, number, address and phone from one JSON object. A missing or null
 * key leaves that field null; a type error is printed and stops reading the remaining keys.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 行号查询结果：银行网点名称、行号、地址、电话
 */
public class LineQueryEntity {
	public String name;
	public String number;
	public String address;
	public String phone;

	public LineQueryEntity(JSONObject info) {
		try {
			if (!info.isNull("name"))
				name = info.getString("name");
			if (!info.isNull("number"))
				number = info.getString("number");
			if (!info.isNull("address"))
				address = info.getString("address");
			if (!info.isNull("phone"))
				phone = info.getString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
