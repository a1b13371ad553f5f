/*
 * Turns each chat-server operation into one form-encoded POST and converts the JSON answer for the
 * caller's listener. Every method builds its field list and calls post. post sends the fields with
 * the login token and returns the parsed answer only when its state code is 0; otherwise it has
 * already reported onError and returns null. Methods then either call done for a plain doComplete,
 * or parse the data into TCGroup or TCUser lists plus page info. Group list and group detail also
 * store joined groups through TCChatManager's singleton, so init must have run first. Network and
 * parse failures escape as ThinkchatException for the calling thread to report.
 */
package com.cynora.thinkchatsdk;

import com.briratro.global.Common;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;
import com.cynora.thinkchatsdk.net.ThinkchatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:聊天服务器接口。每个方法POST到当前服务器的聊天地址，成功时回调doComplete，
 * 服务器返回错误时回调onError；连不上服务器时抛出ThinkchatException。
 */
final class TCApi {

	/**
	 * Every returned group is stored locally before the listener hears of it. A missing data array
	 * yields an empty list, and doComplete is still called with it.
	 */
	void getGroupList(TCGroupListListener listener) throws ThinkchatException {
		JSONObject json = post("group/list", listener);
		if (json != null) {
			List<TCGroup> list = groups(json.optJSONArray("data"));
			for (TCGroup group : list) {
				TCChatManager.getInstance().saveGroup(group);
			}
			if (listener != null) {
				listener.doComplete(list);
			}
		}
	}

	/**
	 * The page index is sent as decimal text. The page info passed on is null when the answer has
	 * no pageInfo object.
	 */
	void searchGroup(String keyword, int pageIndex, TCGroupListListener listener) throws ThinkchatException {
		JSONObject json = post("group/search", listener, "key", keyword, "page", String.valueOf(pageIndex));
		if (json != null && listener != null) {
			listener.doComplete(groups(json.optJSONArray("data")), pageInfo(json));
		}
	}

	/**
	 * Only a group whose getGroupIsJoin() is 1 is stored locally, but the listener gets the group
	 * either way.
	 */
	void getGroupDetail(String groupId, TCGroupDetailListener listener) throws ThinkchatException {
		JSONObject json = post("group/detail", listener, "gid", groupId);
		if (json != null) {
			TCGroup group = new TCGroup(json.optJSONObject("data"));
			if (group.getGroupIsJoin() == 1) {
				TCChatManager.getInstance().saveGroup(group);
			}
			if (listener != null) {
				listener.doComplete(group);
			}
		}
	}

	/**
	 * Named fields go first, then the caller's extra params. A null name, description or tags is
	 * left out of the body by post.
	 */
	void createGroup(String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) throws ThinkchatException {
		done(post("group/create", listener, withParams(params, "name", groupName, "description", groupDesc, "tags", group_tags)), listener);
	}

	void editGroup(String groupId, String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) throws ThinkchatException {
		done(post("group/edit", listener, withParams(params, "gid", groupId, "name", groupName, "description", groupDesc, "tags", group_tags)), listener);
	}

	/**
	 * The list is built only when someone is listening. Each array element becomes a TCUser, and a
	 * missing array gives an empty list.
	 */
	void getMenberList(String groupId, int pageIndex, TCMenberListListener listener) throws ThinkchatException {
		JSONObject json = post("group/members", listener, "gid", groupId, "page", String.valueOf(pageIndex));
		if (json != null && listener != null) {
			List<TCUser> list = new ArrayList<TCUser>();
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(new TCUser(array.optJSONObject(i)));
			}
			listener.doComplete(list, pageInfo(json));
		}
	}

	void kickGroupMenber(String groupId, String memberId, TCBaseListener listener) throws ThinkchatException {
		done(post("group/kick", listener, "gid", groupId, "uid", memberId), listener);
	}

	void applyAddGroup(String groupId, TCBaseListener listener) throws ThinkchatException {
		done(post("group/apply", listener, "gid", groupId), listener);
	}

	void agreeAddGroup(String groupId, String message, TCBaseListener listener) throws ThinkchatException {
		done(post("group/agree", listener, "gid", groupId, "uid", message), listener);
	}

	void refuseAddGroup(String groupId, String message, TCBaseListener listener) throws ThinkchatException {
		done(post("group/refuse", listener, "gid", groupId, "uid", message), listener);
	}

	void inviteAddGroup(String groupId, String uid, TCBaseListener listener) throws ThinkchatException {
		done(post("group/invite", listener, "gid", groupId, "uid", uid), listener);
	}

	void agreeInvite(String inviteId, TCBaseListener listener) throws ThinkchatException {
		// The invite id is posted under the gid field.
		done(post("group/agreeInvite", listener, "gid", inviteId), listener);
	}

	void refuseInvite(String inviteId, TCBaseListener listener) throws ThinkchatException {
		done(post("group/refuseInvite", listener, "gid", inviteId), listener);
	}

	void exitGroup(String groupId, TCBaseListener listener) throws ThinkchatException {
		done(post("group/exit", listener, "gid", groupId), listener);
	}

	void deleteGroup(String groupId, TCBaseListener listener) throws ThinkchatException {
		done(post("group/delete", listener, "gid", groupId), listener);
	}

	void setMsgType(String groupId, String msgType, TCBaseListener listener) throws ThinkchatException {
		done(post("group/setMsg", listener, "gid", groupId, "getmsg", msgType), listener);
	}

	/**
	 * Unlike getGroupDetail, the created temp chat is handed to the listener without being stored
	 * locally.
	 */
	void createTempChat(String tempChatName, String tempChatDesc, TCGroupDetailListener listener) throws ThinkchatException {
		JSONObject json = post("tempchat/create", listener, "name", tempChatName, "description", tempChatDesc);
		if (json != null && listener != null) {
			listener.doComplete(new TCGroup(json.optJSONObject("data")));
		}
	}

	void getTempChatDetail(String tempChatId, TCGroupDetailListener listener) throws ThinkchatException {
		JSONObject json = post("tempchat/detail", listener, "id", tempChatId);
		if (json != null && listener != null) {
			listener.doComplete(new TCGroup(json.optJSONObject("data")));
		}
	}

	void addPersonToTempChat(String tempChatId, String personId, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/add", listener, "id", tempChatId, "uid", personId), listener);
	}

	void kickPersonFromTempChat(String tempChatId, String personId, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/kick", listener, "id", tempChatId, "uid", personId), listener);
	}

	void exitTempChat(String tempChatId, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/exit", listener, "id", tempChatId), listener);
	}

	void deleteTempChat(String tempChatId, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/delete", listener, "id", tempChatId), listener);
	}

	void editTempChat(String tempChatId, String tempChatName, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/edit", listener, "id", tempChatId, "name", tempChatName), listener);
	}

	void setTempChatMsgType(String tempChatId, String msgType, TCBaseListener listener) throws ThinkchatException {
		done(post("tempchat/setMsg", listener, "id", tempChatId, "getmsg", msgType), listener);
	}

	/**
	 * Called with post's result. null means onError was already sent, so doComplete fires only on
	 * success and never after an error.
	 */
	private static void done(JSONObject json, TCBaseListener listener) {
		if (json != null && listener != null) {
			listener.doComplete();
		}
	}

	/**
	 * A null array gives an empty list. Elements that are not objects come back from optJSONObject
	 * as null and are passed to TCGroup as is.
	 */
	private static List<TCGroup> groups(JSONArray array) {
		List<TCGroup> list = new ArrayList<TCGroup>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new TCGroup(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * Missing fields default to 0 through optInt, so an answer whose pageInfo is {} yields page 0
	 * of 0.
	 */
	private static TCPageInfo pageInfo(JSONObject json) {
		JSONObject obj = json.optJSONObject("pageInfo");
		if (obj == null) {
			return null;
		}
		TCPageInfo pageInfo = new TCPageInfo();
		pageInfo.currentPage = obj.optInt("currentPage");
		pageInfo.totalPage = obj.optInt("totalPage");
		return pageInfo;
	}

	/** The extra params are sent as further fields after the named ones. */
	private static String[] withParams(HashMap params, String... fields) {
		List<String> all = new ArrayList<String>();
		for (String field : fields) {
			all.add(field);
		}
		if (params != null) {
			for (Object entry : params.entrySet()) {
				all.add(String.valueOf(((Map.Entry) entry).getKey()));
				all.add(String.valueOf(((Map.Entry) entry).getValue()));
			}
		}
		return all.toArray(new String[all.size()]);
	}

	/**
	 * Posts the fields (name, value, ...) to path under the chat URL with the login token. Returns
	 * the answer when its state code is 0; otherwise tells the listener the server's error and
	 * returns null.
	 */
	private static JSONObject post(String path, TCBaseListener listener, String... fields) throws ThinkchatException {
		try {
			StringBuilder body = new StringBuilder();
			// Fields are read as pairs. A pair with a null value is skipped, and a trailing name
			// without a value is ignored; for example, (gid, g1, uid, null, page) gives gid=g1.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// The base URL comes from the current server setting read through TCChatManager's
			// context, so init must come before any request.
			URL url = new URL(Common.getCurrentServer(TCChatManager.mContext).mServer + "/" + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both connecting and reading time out after 20 seconds. The resulting IOException
			// becomes a ThinkchatException.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Authorization", "OAuth2 " + Common.getToken());
			try {
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// For an HTTP error status, HttpURLConnection throws here. Such replies never
				// reach the state check and surface as ThinkchatException.
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					answer.write(buffer, 0, len);
				}
				in.close();
				// The whole body is buffered and then decoded as UTF-8. Text that is not a JSON
				// object throws JSONException, which is wrapped below.
				JSONObject json = new JSONObject(answer.toString("UTF-8"));
				JSONObject state = json.optJSONObject("state");
				// optInt defaults to -1, so a missing code counts as failure just like a non-zero
				// one.
				if (state != null && state.optInt("code", -1) == 0) {
					return json;
				}
				if (listener != null) {
					TCError error = new TCError();
					// With no state object, the listener gets an empty message. Otherwise it gets
					// errorMsg, which optString turns into empty text when absent.
					error.errorMessage = state == null ? "" : state.optString("errorMsg");
					listener.onError(error);
				}
				return null;
			} finally {
				// Runs on every path, including the success return and exceptions, so each request
				// releases its connection.
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new ThinkchatException(e);
		} catch (JSONException e) {
			throw new ThinkchatException(e);
		}
	}

}
