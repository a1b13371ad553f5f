/*
 * Serializable pairing of a chat user with an integer type tag; the two-argument constructor sets
 * both, and the type defaults to 0.
 */
package com.briratro.entity;

import com.cynora.thinkchatsdk.entity.TCUser;

import java.io.Serializable;

/**
 * @see 群聊详情的实体类
 */
public class ChatDetailEntity implements Serializable {
	private static final long serialVersionUID = -148538571545L;
	public TCUser mUser;
	public int mType = 0;

	public ChatDetailEntity() {}

	public ChatDetailEntity(TCUser user, int type) {
		mUser = user;
		mType = type;
	}
}
