/*
 * Builds a ticket-request record from one JSON object, copying each key into a field only when the
 * key is present and not null. Absent keys leave fields at their defaults: null for strings and 0
 * for the two times, userType and collect.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

/**
 * @see 求票的内容
 */ 
public class BuyTicket implements Serializable{
	private static final long serialVersionUID = -1945455564L;
	public String id;
	public String uid;
	public String kind;
	public String img;
	public String nickName;
	public String name;
	public String comment;
	public String phone;
	public String attr;
	public String contacts;
	public String taxType;
	public String class_name;
	public String city;
	public String price;
	public String status;
	public String _status;
	public String rate;
	public String days;
	public long createTime;
	public long arriveTime;
	public String action;
	public int userType = 0;
	public int collect = 0;
	
	public BuyTicket() {}

	public BuyTicket(JSONObject info) {
		try {
			// Key mapping to note: "_uid" fills uid while "uid" fills name below, "class" fills
			// taxType, "date" fills createTime and "exp" fills arriveTime.
			if (!info.isNull("_uid"))
				uid = info.getString("_uid");
			
			if (!info.isNull("id"))
				id = info.getString("id");
			
			if (!info.isNull("kind"))
				kind = info.getString("kind");

			if (!info.isNull("img"))
				img = info.getString("img");

			if (!info.isNull("nickname"))
				nickName = info.getString("nickname");

			if (!info.isNull("uid"))
				name = info.getString("uid");

			if (!info.isNull("comment"))
				comment = info.getString("comment");

			if (!info.isNull("phone"))
				phone = info.getString("phone");

			if (!info.isNull("attr"))
				attr = info.getString("attr");

			if (!info.isNull("contacts"))
				contacts = info.getString("contacts");
			
			if (!info.isNull("class"))
				taxType = info.getString("class");
			
			if (!info.isNull("class_name"))
				class_name = info.getString("class_name");

			if (!info.isNull("city"))
				city = info.getString("city");
			
			if (!info.isNull("price"))
				price = info.getString("price");
			
			if (!info.isNull("status"))
				status = info.getString("status");

			if (!info.isNull("_status"))
				_status = info.getString("_status");
			
			if (!info.isNull("rate"))
				rate = info.getString("rate");
			
			if (!info.isNull("days"))
				days = info.getString("days");

			// getLong and getInt throw on values they cannot convert, and the catch then skips
			// every later key. For example, a bad "date" also leaves arriveTime, collect and
			// userType at their defaults.
			if (!info.isNull("date"))
				createTime = info.getLong("date");
			
			if (!info.isNull("exp"))
				arriveTime = info.getLong("exp");
			
			if (!info.isNull("collect"))
				collect = info.getInt("collect");
			
			if (!info.isNull("_type"))
				userType = info.getInt("_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
