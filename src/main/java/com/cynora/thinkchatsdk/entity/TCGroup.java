/*
 * Builds a serializable group record from one JSONObject, reading every field once in the
 * constructor. optString and optInt never throw on a missing key: an absent text field becomes an
 * empty string and an absent number becomes 0. Only the member count, message setting and join
 * flag have setters, so callers can patch those three later while the rest stay as parsed.
 */
package com.cynora.thinkchatsdk.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Description:群组（临时聊天也用它），读取服务器返回的同名字段
 */
public class TCGroup implements Serializable {

	private static final long serialVersionUID = -2970342419587412753L;

	private String groupID;
	private String groupName;
	private String groupLogoSmall;
	private String groupLogoLarge;
	private String groupDescription;
	/**
	 * optInt falls back to 0 for an absent key, so a JSON key spelled differently from
	 * groupMenberCount reads as zero and raises no error.
	 */
	private int groupMenberCount;
	private int groupGetMsg;
	private int groupIsJoin;
	private int groupRole;
	private String joinUids;

	public TCGroup(JSONObject obj) {
		groupID = obj.optString("groupID");
		groupName = obj.optString("groupName");
		groupLogoSmall = obj.optString("groupLogoSmall");
		groupLogoLarge = obj.optString("groupLogoLarge");
		groupDescription = obj.optString("groupDescription");
		groupMenberCount = obj.optInt("groupMenberCount");
		groupGetMsg = obj.optInt("groupGetMsg");
		groupIsJoin = obj.optInt("groupIsJoin");
		groupRole = obj.optInt("groupRole");
		joinUids = obj.optString("joinUids");
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupLogoSmall() {
		return groupLogoSmall;
	}

	public String getGroupLogoLarge() {
		return groupLogoLarge;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public int getGroupMenberCount() {
		return groupMenberCount;
	}

	public void setGroupMenberCount(int groupMenberCount) {
		this.groupMenberCount = groupMenberCount;
	}

	public int getGroupGetMsg() {
		return groupGetMsg;
	}

	public void setGroupGetMsg(int groupGetMsg) {
		this.groupGetMsg = groupGetMsg;
	}

	public int getGroupIsJoin() {
		return groupIsJoin;
	}

	public void setGroupIsJoin(int groupIsJoin) {
		this.groupIsJoin = groupIsJoin;
	}

	public int getGroupRole() {
		return groupRole;
	}

	public String getJoinUids() {
		return joinUids;
	}

}
