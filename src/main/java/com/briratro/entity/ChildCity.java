/*
 * Child city with an integer id and display text, read from a JSON object's "id" and "city" keys;
 * a null object leaves id at 0 and text null.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

/**
 * @see 对子城市的City
 */
public class ChildCity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int id;
	public String text;
	
	public ChildCity() {}
	
	public ChildCity(JSONObject info) {
		if(info != null) {
			try {
				if (!info.equals("")) {
					// A missing or non-integer id throws before "city" is read, so text then stays
					// null.
					id = info.getInt("id");
					text = info.getString("city");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
