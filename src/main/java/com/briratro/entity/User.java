/*
 * Holds one user's profile, read either from a JSON object or from Java serialization when Common
 * restores the stored login result. The constructor copies each key that is present and not JSON
 * null, so a missing key leaves its field null or 0. A JSONException, such as a sex that is not a
 * number, ends the copy at that key. Every field read after that key keeps its default.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息；登录用户由Common保存
 */
public class User implements Serializable {
	/**
	 * A fixed version id keeps stored login results readable after the class is rebuilt. Changing
	 * it makes Common.readObject fail on old data and return null.
	 */
	private static final long serialVersionUID = 1L;
	public String uid;
	public String mToken;
	public String password;
	public String nickName;
	public String headsmall;
	public String headlarge;
	public String sign;
	public String name;
	public String phone;
	public String company;
	public String position;
	public String city;
	public String cityid;
	public String age;
	public String money;
	public String gid;
	/** 0 女, 1 男 */
	public int sex;
	/** 0, 1 or 2, as the "type" sent at register */
	public int userType;
	/** 0 means not a friend */
	public int mIsFriend;
	public String mSort;
	public boolean isShow;

	/**
	 * Keys are named like the fields, except "nickname" for nickName, "token" for mToken,
	 * "isFriend" for mIsFriend, "sort" for mSort and "_type" (or "type") for userType.
	 */
	public User(JSONObject info) {
		try {
			if (!info.isNull("uid"))
				uid = info.getString("uid");
			if (!info.isNull("token"))
				mToken = info.getString("token");
			if (!info.isNull("nickname"))
				nickName = info.getString("nickname");
			if (!info.isNull("headsmall"))
				headsmall = info.getString("headsmall");
			if (!info.isNull("headlarge"))
				headlarge = info.getString("headlarge");
			if (!info.isNull("sign"))
				sign = info.getString("sign");
			if (!info.isNull("name"))
				name = info.getString("name");
			if (!info.isNull("phone"))
				phone = info.getString("phone");
			if (!info.isNull("company"))
				company = info.getString("company");
			if (!info.isNull("position"))
				position = info.getString("position");
			if (!info.isNull("city"))
				city = info.getString("city");
			if (!info.isNull("cityid"))
				cityid = info.getString("cityid");
			if (!info.isNull("age"))
				age = info.getString("age");
			if (!info.isNull("money"))
				money = info.getString("money");
			if (!info.isNull("gid"))
				gid = info.getString("gid");
			if (!info.isNull("sort"))
				mSort = info.getString("sort");
			// getInt also accepts a numeric string such as "1", because the platform org.json
			// converts it.
			if (!info.isNull("sex"))
				sex = info.getInt("sex");
			// _type wins when both keys are present; type is read only when _type is absent or
			// null.
			if (!info.isNull("_type"))
				userType = info.getInt("_type");
			else if (!info.isNull("type"))
				userType = info.getInt("type");
			if (!info.isNull("isFriend"))
				mIsFriend = info.getInt("isFriend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
