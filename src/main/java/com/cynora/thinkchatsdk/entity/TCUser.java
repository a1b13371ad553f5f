/*
 * Read-only serializable user record parsed once from a JSONObject. An absent key becomes an empty
 * string through optString, and no setter can change a field later.
 */
package com.cynora.thinkchatsdk.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Description:聊天用户，读取服务器返回的同名字段
 */
public class TCUser implements Serializable {

	private static final long serialVersionUID = 6418213765823184011L;

	private String userID;
	private String userName;
	private String userHead;

	public TCUser(JSONObject obj) {
		userID = obj.optString("userID");
		userName = obj.optString("userName");
		userHead = obj.optString("userHead");
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHead() {
		return userHead;
	}

}
