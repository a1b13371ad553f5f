/*
 * Serializable organization-price record parsed from a JSON object, copying each key only when it
 * is present and not null. Absent keys keep their defaults. The record holds four rate strings
 * (gg_r, ds_r, xs_r and qt_r) plus contact, city and timing fields.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

/**
 * @see 机构价格
 */ 
public class OrganizationPrice implements Serializable{
	private static final long serialVersionUID = -1945455564L;
	public String id;
	public String uid;
	public String name;
	public String gg_r;
	public String ds_r;
	public String xs_r;
	public String qt_r;
	public String city;
	public String companyName;
	public String phone;
	public String attr;
	public String nickName;
	public int userType = 0;
	public int collect = 0;
	public String comment;
	public String rate;
	public String title;
	/**
	 * Starts as an empty string, so a missing "days" key yields "" instead of null.
	 */
	public String days = "";
	/**
	 * Kept as the raw string from the "arriveTime" key, unlike createTime, which is read as a long
	 * from "date".
	 */
	public String arriveTime;
	public long createTime = 0;

	public OrganizationPrice() {}

	public OrganizationPrice(JSONObject info) {
		try {
			// "_uid" fills uid, while the "uid" key fills name further down.
			if (!info.isNull("_uid"))
				uid = info.getString("_uid");
			
			if (!info.isNull("id"))
				id = info.getString("id");
			
			if (!info.isNull("arriveTime"))
				arriveTime = info.getString("arriveTime");
			
			if (!info.isNull("gg_r"))
				gg_r = info.getString("gg_r");

			if (!info.isNull("nickname"))
				nickName = info.getString("nickname");

			if (!info.isNull("uid"))
				name = info.getString("uid");

			if (!info.isNull("companyName"))
				companyName = info.getString("companyName");

			if (!info.isNull("comment"))
				comment = info.getString("comment");

			if (!info.isNull("phone"))
				phone = info.getString("phone");

			if (!info.isNull("ds_r"))
				ds_r = info.getString("ds_r");

			if (!info.isNull("xs_r"))
				xs_r = info.getString("xs_r");

			if (!info.isNull("attr"))
				attr = info.getString("attr");

			if (!info.isNull("city"))
				city = info.getString("city");
			
			if (!info.isNull("rate"))
				rate = info.getString("rate");
			
			if (!info.isNull("title"))
				title = info.getString("title");

			if (!info.isNull("qt_r"))
				qt_r = info.getString("qt_r"); 
			
			if (!info.isNull("days"))
				days = info.getString("days");

			// A value that cannot convert to long throws, and the catch then skips collect and
			// userType, leaving both at 0.
			if (!info.isNull("date"))
				createTime = info.getLong("date");
			
			if (!info.isNull("collect"))
				collect = info.getInt("collect");
			
			if (!info.isNull("_type"))
				userType = info.getInt("_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
