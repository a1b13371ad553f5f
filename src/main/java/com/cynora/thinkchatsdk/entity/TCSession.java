/*
 * Mutable serializable bean for one conversation: type code, display name, head image and peer id.
 * Nothing is checked, so until the setters run, chatType is 0 and the strings are null.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * Description:会话，chatType 100 私聊，200 群聊；fromId 为对方uid或群id
 */
public class TCSession implements Serializable {

	private static final long serialVersionUID = 3527046170916734209L;

	/**
	 * Any int is stored as given; only the codes in the class comment carry meaning.
	 */
	private int chatType;
	private String sessionName;
	private String sessionHead;
	private String fromId;

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionHead() {
		return sessionHead;
	}

	public void setSessionHead(String sessionHead) {
		this.sessionHead = sessionHead;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

}
