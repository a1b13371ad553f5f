/*
 * Plain serializable record with an id, name, type and selection flag, filled either directly or
 * from a JSON object's typeID and typeName keys.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	private static final long serialVersionUID = -149434545L;
	public String id;
	public String name;
	public String type;
	public boolean isCheck = false;     //可用于是否选中

	public BaseEntity() {
	}

	public BaseEntity(JSONObject info) {
		// getString throws when a key is missing or null, so a missing typeID also leaves name
		// unread; both fields then stay null and the error is only printed.
		try {
			id = info.getString("typeID");
			name = info.getString("typeName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public BaseEntity(String _id, String _name) {
		id = _id;
		name = _name;
	}

	public BaseEntity(String _id, String _name, String _type) {
		id = _id;
		name = _name;
		type = _type;
	}
}
