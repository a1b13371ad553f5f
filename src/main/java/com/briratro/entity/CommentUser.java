package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 朋友圈动态的点赞或回复者；回复时content是回复内容
 */
public class CommentUser {
	public String uid;
	public String nickname;
	public String content;

	public CommentUser(JSONObject info) {
		try {
			if (!info.isNull("uid"))
				uid = info.getString("uid");
			if (!info.isNull("nickname"))
				nickname = info.getString("nickname");
			if (!info.isNull("content"))
				content = info.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
