/*
 * Serializable note record parsed from a JSON object, copying each key only when present and not
 * null. The list adapter shows it row by row, reading its action, attr, rate, price, days, kind
 * and createTime.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

public class SwitchNote implements Serializable{
	private static final long serialVersionUID = -1945455564L;
	public String id;
	public String uid;
	public String kind;
	public String nickName;
	public String companyName;
	public String phone;
	public String attr;
	public String city;
	public String price;
	public String rate;
	/**
	 * Defaults to "", so a missing "days" key still reaches the adapter as empty text.
	 */
	public String days = "";
	/**
	 * Filled from the "date" key; the adapter multiplies it by 1000 before formatting, and a value
	 * of 0 there means no time is shown.
	 */
	public long createTime = 0;
	public String action;
	public int userType = 0;
	public int collect = 0;
	public String comment;
	public String _status;     //价格状态
	
	public SwitchNote() {}

	public SwitchNote(JSONObject info) {
		try {
			if (!info.isNull("_uid"))
				uid = info.getString("_uid");
			
			if (!info.isNull("id"))
				id = info.getString("id");
			
			if (!info.isNull("action"))
				action = info.getString("action");
			
			if (!info.isNull("kind"))
				kind = info.getString("kind");

			if (!info.isNull("nickname"))
				nickName = info.getString("nickname");

			if (!info.isNull("companyName"))
				companyName = info.getString("companyName");

			if (!info.isNull("comment"))
				comment = info.getString("comment");

			if (!info.isNull("phone"))
				phone = info.getString("phone");

			if (!info.isNull("city"))
				city = info.getString("city");
			
			if (!info.isNull("price"))
				price = info.getString("price");

			if (!info.isNull("rate"))
				rate = info.getString("rate");

			if (!info.isNull("attr"))
				attr = info.getString("attr");
			
			if (!info.isNull("days"))
				days = info.getString("days");

			// A value that cannot convert to long throws, and the catch then skips collect,
			// userType and _status, leaving them at their defaults.
			if (!info.isNull("date"))
				createTime = info.getLong("date");
			
			if (!info.isNull("collect"))
				collect = info.getInt("collect");
			
			if (!info.isNull("_type"))
				userType = info.getInt("_type");
			
			if (!info.isNull("_status"))
				_status = info.getString("_status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
