/*
 * Wraps every server call of the client behind typed methods, each of which fills a Parameters
 * bundle, appends an endpoint path to the shared static SERVER base, sends it through request and
 * turns the reply text into an entity object. All methods block on network I/O and pass
 * ThinkchatException from the transport straight to the caller. Empty, missing or literal "null"
 * replies, and JSON parse failures, come back as null rather than as exceptions, so callers must
 * null-check every result. Several listing methods read the static SubIndexActivity.mType to pick
 * their endpoint, and the city and bank lists are cached in static ThinkchatApp fields after the
 * first successful load.
 */
package com.briratro.net;

import android.text.TextUtils;
import android.util.Log;

import com.briratro.SubIndexActivity;
import com.briratro.ThinkchatApp;
import com.briratro.entity.AdsEntity;
import com.briratro.entity.AppState;
import com.briratro.entity.BuySellTicketList;
import com.briratro.entity.CountryList;
import com.briratro.entity.FriendsLoop;
import com.briratro.entity.FriendsLoopItem;
import com.briratro.entity.Group;
import com.briratro.entity.GroupList;
import com.briratro.entity.IdentificationState;
import com.briratro.entity.LineQueryList;
import com.briratro.entity.LoginResult;
import com.briratro.entity.ModifyPwd;
import com.briratro.entity.MorePicture;
import com.briratro.entity.OrgPriceList;
import com.briratro.entity.PayInfo;
import com.briratro.entity.Server;
import com.briratro.entity.ShiborList;
import com.briratro.entity.SwitchNoteList;
import com.briratro.entity.TicketFriendList;
import com.briratro.entity.TicketNumEntity;
import com.briratro.entity.TicketNumList;
import com.briratro.entity.UserList;
import com.briratro.entity.VerifyCode;
import com.briratro.global.Common;
import com.briratro.listener.BaseListener;
import com.briratro.org.json.JSONArray;
import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThinkchatInfo implements Serializable {

	/**
	 * Fixed stream version for Java serialization; the static SERVER and LOAD_SIZE fields are not
	 * part of the serialized form, so a deserialized instance sees whatever SERVER currently
	 * holds.
	 */
	private static final long serialVersionUID = 1651654562644564L;
	/**
	 * Base address shared by every instance and prepended to every endpoint path by plain string
	 * concatenation, so it must end with a separator for paths such as "user/login". Because it is
	 * static and public, any constructor call or setServer call on any instance changes the target
	 * of all later requests process-wide.
	 */
	public static String SERVER = "http://www.server.example/index.php/";
	/**
	 * Page size sent with paged queries; user/search and group/groupUserList receive it as
	 * "pageSize" while the other list endpoints receive it as "pagesize".
	 */
	public static final int LOAD_SIZE = 20;

	/**
	 * Building an instance replaces the shared SERVER with the current Server's mLogisticServer
	 * when one is configured and non-empty; otherwise SERVER keeps its earlier value, either the
	 * default or whatever an earlier instance set.
	 */
	public ThinkchatInfo() {
		Server server = Common.getCurrentServer(ThinkchatApp.getInstance());
		if (server != null && !TextUtils.isEmpty(server.mLogisticServer)) {
			SERVER = server.mLogisticServer;
		}
	}

	/**
	 * Repeats the constructor's lookup so a long-lived instance can pick up a changed current
	 * server; with no server or an empty mLogisticServer it leaves SERVER untouched.
	 */
	public void setServer() {
		Server server = Common.getCurrentServer(ThinkchatApp.getInstance());
		if (server != null && !TextUtils.isEmpty(server.mLogisticServer)) {
			SERVER = server.mLogisticServer;
		}
	}

	/**
	 * 发送请求，返回服务器响应内容
	 * 
	 * Note: This method is blocking on network I/O. Do not call it in the main
	 * thread.
	 */
	public String request(String url, Parameters parameters, String httpMethod,
			int loginType, BaseListener listener) throws ThinkchatException {
		// Single entry point to Utility.openUrl for every method below; the loginType integer is
		// forwarded unchanged, and no method in this class passes a listener, so it is always null
		// from here.
		return Utility.openUrl(url, httpMethod, parameters, loginType, listener);
	}

	/**
	 * 登陆
	 * 
	 * @param mobile
	 * @param pw
	 * @return
	 */

	public LoginResult getLogin(String mobile, String pw)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		bundle.add("phone", mobile);
		bundle.add("pw", pw);

		String url = SERVER + "user/login";
		// Sent as POST with loginType 0, the same value used by the cached city and bank lookups,
		// the ticket lookup and the ads list.
		String reString = request(url, bundle, "POST", 0, null);

		// The three-way test recurs in every method: a null body, an empty body and the
		// four-character text "null" are all treated as no answer and turned into a null result
		// before any parsing is attempted.
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new LoginResult(reString);
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 *            电话号码
	 * @return
	 */
	public VerifyCode getVerifyCode(String phone) throws ThinkchatException {
		Parameters bundle = new Parameters();
		bundle.add("phone", phone);
		String url = SERVER + "tool/phone_verify";
		// Verification codes, registration and password reset all use loginType 2, as do the
		// public listing queries further down.
		String reString = request(url, bundle, "POST", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new VerifyCode(reString);
	}

	/**
	 * 注册
	 * 
	 * @param mobile
	 *            手机号
	 * @param type
	 *            手机标识
	 * @param pw
	 * @param repw
	 * @param verify
	 *            验证码
	 * @return
	 */
	public LoginResult register(String mobile, String type, String pw,
			String repw, String verify) throws ThinkchatException {
		// Both passwords are forwarded as given; whether pw and repw match is left to the server,
		// which reports the outcome inside the returned LoginResult.
		Parameters bundle = new Parameters();
		bundle.add("phone", mobile);
		bundle.add("type", type);
		bundle.add("pw", pw);
		bundle.add("repw", repw);
		bundle.add("verify", verify);
		String url = SERVER + "user/register";
		String reString = request(url, bundle, "POST", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new LoginResult(reString);
	}

	/**
	 * 忘记密码
	 * 
	 * @param mobile
	 *            手机号
	 * @param pw
	 *            新密码
	 * @param repw
	 * @param verify
	 *            验证码
	 * @return
	 */
	public LoginResult forgetPwd(String mobile, String pw, String repw,
			String verify) throws ThinkchatException {
		// The reset endpoint expects different key names than register for the same values:
		// newpwd, conpwd and verifycode instead of pw, repw and verify.
		Parameters bundle = new Parameters();
		bundle.add("phone", mobile);
		bundle.add("newpwd", pw);
		bundle.add("conpwd", repw);
		bundle.add("verifycode", verify);
		String url = SERVER + "/user/modifypwd";
		String reString = request(url, bundle, "POST", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new LoginResult(reString);
	}

	/**
	 * 修改电话
	 * 
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @return
	 */
	public AppState changePhone(String phone, String code)
			throws ThinkchatException {
		AppState state = null;

		Parameters bundle = new Parameters();
		bundle.add("phone", phone);
		bundle.add("phone_verify", code);
		String url = SERVER + "/user/change_phone";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// Only the nested "state" object becomes the AppState; a reply lacking that key yields
		// null, and a JSONException is printed and also yields null, so the caller cannot tell a
		// parse failure from a missing state.
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获得用户详细信息
	 * 
	 * @param fuid
	 *            用户ID
	 * @return
	 */
	public LoginResult getUserDetail(String fuid) throws ThinkchatException {
		LoginResult user = null;
		Parameters bundle = new Parameters();
		// When fuid is empty the request goes out with no parameters at all, leaving the server to
		// decide whose details to return.
		if (!TextUtils.isEmpty(fuid))
			bundle.add("fuid", fuid);
		String url = SERVER + "user/detail";
		// Unlike most single-record lookups this one uses GET; LoginResult is built from the raw
		// text with no check that it begins with a brace.
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return user;

		return new LoginResult(reString);
	}

	/**
	 * 申请添加好友
	 * 
	 * @param fuid
	 *            好友id
	 * @return
	 */
	public AppState applyFriend(String fuid) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// fuid is added even when null or empty; no local validation precedes the request.
		bundle.add("fuid", fuid);
		String url = SERVER + "user/applyAddFriend";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 同意添加好友
	 * 
	 * @param fuid
	 *            好友id
	 * @return
	 */
	public AppState agreeFriend(String fuid) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		bundle.add("fuid", fuid);
		String url = SERVER + "user/agreeAddFriend";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 拒绝添加好友
	 * 
	 * @param fuid
	 *            好友id
	 * @return
	 */
	public AppState refuseFriend(String fuid) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		bundle.add("fuid", fuid);
		String url = SERVER + "user/refuseAddFriend";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// The raw reply is written to the error log before parsing, on every successful call.
		Log.e("reString", reString);
		try {

			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return state;
	}

	/**
	 * 删除好友
	 * 
	 * @param fuid
	 *            好友id
	 * @return
	 */
	public AppState deleteFriend(String fuid) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		bundle.add("fuid", fuid);
		String url = SERVER + "user/deleteFriend";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// A reply that does not begin with "{" is skipped without parsing and null is returned;
		// the check is on the untrimmed text, so leading whitespace also leads to null.
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					state = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldpassword
	 *            原密码
	 * @param password
	 *            新密码
	 * @return
	 */
	public ModifyPwd modifyPassword(String oldpassword, String password)
			throws ThinkchatException {
		// Password change returns a ModifyPwd built from the whole reply text rather than an
		// AppState, and both values are sent even if empty.
		Parameters bundle = new Parameters();
		bundle.add("oldpassword", oldpassword);
		bundle.add("newpassword", password);
		String url = SERVER + "user/editPassword";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new ModifyPwd(reString);
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 *            意见内容
	 * @return
	 */
	public AppState feedback(String content) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		bundle.add("content", content);
		String url = SERVER + "user/feedback";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// Same brace guard as deleteFriend: any reply not starting with an object yields null.
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					state = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return state;

	}

	/**
	 * 获得认证信息
	 * 
	 * @return
	 */
	public IdentificationState getIdentificationState()
			throws ThinkchatException {
		IdentificationState identifianState = null;
		Parameters bundle = new Parameters();

		// This query and submitIdentification both POST to /user/accreditation; the query sends an
		// empty bundle while the submission carries fields and files.
		String url = SERVER + "/user/accreditation";
		String reString = request(url, bundle, "POST", 1, null);

		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (reString.startsWith("{")) {
			try {
				// The broad Exception catch means any failure inside the IdentificationState
				// constructor, not only JSON errors, is printed and turned into a null result.
				identifianState = new IdentificationState(reString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return identifianState;

	}

	/**
	 * 申请验证
	 */
	public AppState submitIdentification(String name, String simplename,
			String introduce, String address, String contact, String mobile,
			String phone, String identifi, String qq,
			String businessLicensePath, String IDcardFrontPath,
			String IDcardBackPath) throws ThinkchatException {
		// Each text field is added only when non-empty, so blank form fields are absent from the
		// request rather than sent as empty strings. Note the key mapping: contact goes out as
		// "name", mobile as "phone", phone as "phone2".
		Parameters bundle = new Parameters();

		if (!TextUtils.isEmpty(name))
			bundle.add("company_name", name);
		if (!TextUtils.isEmpty(simplename))
			bundle.add("company_sname", simplename);
		if (!TextUtils.isEmpty(introduce))
			bundle.add("company_content", introduce);
		if (!TextUtils.isEmpty(address))
			bundle.add("address", address);
		if (!TextUtils.isEmpty(contact))
			bundle.add("name", contact);
		if (!TextUtils.isEmpty(mobile))
			bundle.add("phone", mobile);
		if (!TextUtils.isEmpty(phone))
			bundle.add("phone2", phone);
		if (!TextUtils.isEmpty(identifi))
			bundle.add("idcard", identifi);
		if (!TextUtils.isEmpty(qq))
			bundle.add("QQ", qq);

		// The three image paths are collected into one list, each MorePicture pairing a server
		// field name with a local path; missing paths are skipped, so one to three entries may be
		// sent.
		List<MorePicture> fileList = new ArrayList<MorePicture>();
		if (!TextUtils.isEmpty(businessLicensePath))
			fileList.add(new MorePicture("licence", businessLicensePath));
		if (!TextUtils.isEmpty(IDcardFrontPath))
			fileList.add(new MorePicture("idcard_img", IDcardFrontPath));
		if (!TextUtils.isEmpty(IDcardBackPath))
			fileList.add(new MorePicture("idcard_img_back", IDcardBackPath));
		// The picture list is attached only when at least one path was given; with none, the
		// submission is text-only.
		if (fileList.size() > 0)
			bundle.addPicture("fileList", fileList);

		String url = SERVER + "/user/accreditation";
		String reString = request(url, bundle, "POST", 1, null);

		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// Returns the parsed state as soon as it is found; every other path, including a
		// non-object reply, a missing state or a parse error, falls through to the final null.
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 查找用户
	 * 
	 * @param userName
	 *            姓名或手机号
	 * @return
	 */
	public UserList searchUser(String userName, int page)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// userName goes out as "search" without an emptiness check, and page is sent as its
		// decimal text, so page 0 is transmitted as "0".
		bundle.add("search", userName);
		bundle.add("page", page + "");
		bundle.add("pageSize", String.valueOf(LOAD_SIZE));
		String url = SERVER + "user/search";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new UserList(reString);
	}

	/**
	 * 获取群组成员
	 * 
	 * @param groupid
	 *            群组id
	 * @return
	 */
	public UserList getMemberList(String groupid, int page)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		bundle.add("groupid", groupid);
		bundle.add("page", page + "");
		// Group members are paged with the same LOAD_SIZE, but through GET instead of the POST
		// used by searchUser.
		bundle.add("pageSize", String.valueOf(LOAD_SIZE));
		String url = SERVER + "group/groupUserList";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		return new UserList(reString);
	}

	/**
	 * 编辑用户信息
	 * 
	 * @return
	 */
	public LoginResult editProfile(String pic, String nickname, String name,
			String sex, String age, String company, String position,
			String city, String sign) throws ThinkchatException {
		LoginResult result = null;
		Parameters bundle = new Parameters();

		// A non-empty pic is uploaded as a one-element picture list under field name "pic";
		// without it the profile update is text-only.
		if (!TextUtils.isEmpty(pic)) {
			List<MorePicture> fileList = new ArrayList<MorePicture>();
			fileList.add(new MorePicture("pic", pic));
			bundle.addPicture("fileList", fileList);
		}

		if (!TextUtils.isEmpty(nickname)) {
			bundle.add("nickname", nickname);
		}
		// name, age, company, position and sign are always sent, as an empty string when blank,
		// whereas nickname, sex and city are left out entirely when blank.
		if (!TextUtils.isEmpty(name)) {
			bundle.add("name", name);
		} else {
			bundle.add("name", "");
		}
		if (!TextUtils.isEmpty(sex)) {
			bundle.add("sex", sex);
		}
		if (!TextUtils.isEmpty(age)) {
			bundle.add("age", age);
		} else {
			bundle.add("age", "");
		}
		if (!TextUtils.isEmpty(company)) {
			bundle.add("company", company);
		} else {
			bundle.add("company", "");
		}
		if (!TextUtils.isEmpty(position)) {
			bundle.add("position", position);
		} else {
			bundle.add("position", "");
		}
		if (!TextUtils.isEmpty(city)) {
			bundle.add("city", city);
		}
		if (!TextUtils.isEmpty(sign)) {
			bundle.add("sign", sign);
		} else {
			bundle.add("sign", "");
		}

		// The response of the edit is parsed as a full LoginResult, so callers get the updated
		// profile back rather than only a status.
		String url = SERVER + "user/edit_detail";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;

		// This is the only brace check in the class that trims first, so a reply with leading
		// whitespace is still parsed here.
		if (reString.trim().startsWith("{")) {
			result = new LoginResult(reString);
		}

		return result;

	}

	/**
	 * 请求好友列表：应答同getGroupList，返回各分组中的全部好友和应答状态
	 * 
	 * @return
	 */
	public UserList getFriendList() throws ThinkchatException {
		UserList friendsList = null;

		Parameters bundle = new Parameters();
		// Uses the same endpoint and request as getGroupList; only the post-processing differs.
		String url = SERVER + "user/friendListWithGroup";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (reString.startsWith("{")) {
			// The grouped reply is parsed first, then flattened: the group objects are discarded
			// and only their members and the overall state are kept.
			GroupList groupsList = new GroupList(reString);
			// Parsing "{}" gives an empty UserList whose user list is filled below; its mState is
			// overwritten with the group reply's state.
			friendsList = new UserList("{}");
			friendsList.mState = groupsList.mState;
			// Members are appended group by group in reply order with no de-duplication; for
			// example groups holding 3 and 2 users give a list of 5, and a user listed in both
			// groups appears twice.
			for (Group group : groupsList.mGroupList)
				friendsList.mUserList.addAll(group.mUserList);
		}
		return friendsList;
	}

	/**
	 * 取得好友分组
	 * 
	 * @return
	 */
	public GroupList getGroupList() throws ThinkchatException {
		GroupList groupsList = null;
		Parameters bundle = new Parameters();
		// Returns the groups with their members intact; see getFriendList for the flattened form
		// of the same reply.
		String url = SERVER + "user/friendListWithGroup";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (reString.startsWith("{")) {
			groupsList = new GroupList(reString);
		}
		return groupsList;
	}

	/**
	 * 添加分组
	 * 
	 * @return
	 */
	public AppState addGroup(String fuid, String groupName)
			throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// With an empty fuid only the group name is sent; with a fuid the same request also
		// carries that user id.
		if (!TextUtils.isEmpty(fuid))
			bundle.add("fuid", fuid);
		bundle.add("name", groupName);
		String url = SERVER + "/user/group";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 删除分组
	 * 
	 * @return
	 */
	public AppState delGroup(String groupName) throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();

		// Groups are deleted by name, not by an id, so the name must match the server's stored
		// name exactly.
		bundle.add("name", groupName);
		String url = SERVER + "/user/del_group";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 用户举报
	 * 
	 * @param fuid
	 *            用户id
	 * @param content
	 *            举报内容
	 * @return
	 */
	public AppState reportUser(String fuid, String content)
			throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// Both values are sent unchecked; an empty report content reaches the server as given.
		bundle.add("fuid", fuid);
		bundle.add("content", content);
		String url = SERVER + "user/jubao";
		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 添加收藏
	 * 
	 * @param id
	 *            票号ID
	 * @param type
	 *            buy sell repurchase resale company
	 * @param action
	 *            添加或删除
	 * @return
	 */
	public AppState addFavorite(String id, String type, String action)
			throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// Each of id, type and action is added only when non-empty, so one GET to collect/index
		// serves both adding and removing, with action deciding which.
		if (!TextUtils.isEmpty(id))
			bundle.add("id", id);
		if (!TextUtils.isEmpty(type))
			bundle.add("type", type);
		if (!TextUtils.isEmpty(action))
			bundle.add("action", action);
		String url = SERVER + "collect/index";
		// Uses GET although the call changes server state; parameters therefore travel in the
		// query string, as handled by Utility.openUrl.
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 完成交易
	 * 
	 * @param id
	 *            票号ID
	 * @param type
	 *            buy sell
	 * @return
	 */
	public AppState completeTrade(String id, String type)
			throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// Both values are sent unconditionally, even when empty.
		bundle.add("type", type);
		bundle.add("id", id);
		String url = SERVER + "bond/complete";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 每点击一次该票号的联系方式次数加1
	 * 
	 * @param id
	 * @param type
	 *            buy sell repurchase resale company
	 * @return
	 */
	public AppState addContactCount(String id, String type)
			throws ThinkchatException {
		AppState state = null;
		Parameters bundle = new Parameters();
		// Increments the contact counter for the given listing; empty id or type are omitted
		// rather than rejected locally.
		if (!TextUtils.isEmpty(id))
			bundle.add("id", id);
		if (!TextUtils.isEmpty(type))
			bundle.add("type", type);
		String url = SERVER + "/bond/contact_plus";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				state = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获取分享列表
	 * 
	 * @return
	 */
	public FriendsLoop shareList(int page, String uid)
			throws ThinkchatException {
		FriendsLoop list = null;
		Parameters bundle = new Parameters();
		// Page 0 is treated as the first page and sent without a page parameter; an empty uid
		// likewise leaves the uid filter off.
		if (page != 0)
			bundle.add("page", String.valueOf(page));
		if (!TextUtils.isEmpty(uid))
			bundle.add("uid", uid);
		String url = SERVER + "moments/index";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		// A non-object reply is treated like an empty one and returns null instead of being handed
		// to FriendsLoop.
		if (!reString.startsWith("{")) {
			return list;
		}
		return new FriendsLoop(reString);
	}


	/**
	 * 获取话题列表
	 * 
	 * @return
	 */
	public TicketFriendList getTicketFriendList(int currentPage)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// Unlike shareList, page is always sent here, including 0.
		bundle.add("page", String.valueOf(currentPage));
		bundle.add("pagesize", String.valueOf(LOAD_SIZE));
		String reString = request(SERVER + "page/index", bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (!reString.startsWith("{")) {
			return null;
		}
		return new TicketFriendList(reString);
	}

	/**
	 * 获取shibor列表
	 * 
	 * @return
	 */
	public ShiborList getShiborList(String date, int currentPage)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// The date string is forwarded unchecked; its format is whatever the caller provides.
		bundle.add("date", date);
		bundle.add("page", String.valueOf(currentPage));
		bundle.add("pagesize", String.valueOf(LOAD_SIZE));
		String reString = request(SERVER + "shibor/index", bundle, "GET", 2,
				null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (!reString.startsWith("{")) {
			return null;
		}
		return new ShiborList(reString);
	}

	/**
	 * 获取法庭票号
	 * 
	 * @return
	 */
	public TicketNumList getTicketList(int currentPage)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// Both this list and searchTicketList use loginType 1; the path casing "Court/my" versus
		// "court/searchMy" is kept exactly as the server expects it.
		bundle.add("page", String.valueOf(currentPage));
		bundle.add("pagesize", String.valueOf(LOAD_SIZE));
		String reString = request(SERVER + "Court/my", bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (!reString.startsWith("{")) {
			return null;
		}
		return new TicketNumList(reString);
	}

	/**
	 * 查询票号
	 * 
	 * @return
	 */
	public TicketNumList searchTicketList(String q, int currentPage)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// The query text is sent as "no" even when empty.
		bundle.add("no", q);
		bundle.add("page", String.valueOf(currentPage));
		bundle.add("pagesize", String.valueOf(LOAD_SIZE));
		String reString = request(SERVER + "court/searchMy", bundle, "GET", 1,
				null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		if (!reString.startsWith("{")) {
			return null;
		}
		return new TicketNumList(reString);
	}

	/**
	 * 获取行号查询结果：按银行、城市、地址查找银行网点
	 * 
	 * @param bank
	 *            银行
	 * @param city
	 *            城市
	 * @param address
	 *            地址
	 * @param currentPage
	 *            page
	 * @return
	 */
	public LineQueryList getLineQueryList(String bank, String city,
			String address, int currentPage) throws ThinkchatException {
		LineQueryList list = null;
		Parameters bundle = new Parameters();
		// Each of bank, city and address narrows the branch search only when non-empty; with all
		// three empty only paging is sent.
		if (!TextUtils.isEmpty(bank))
			bundle.add("bank", bank);
		if (!TextUtils.isEmpty(city))
			bundle.add("city", city);
		if (!TextUtils.isEmpty(address))
			bundle.add("address", address);
		// Page and page size are always sent here, including page 0.
		bundle.add("page", String.valueOf(currentPage));
		bundle.add("pagesize", String.valueOf(LOAD_SIZE));
		String reString = request(SERVER + "bank/index", bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new LineQueryList(reString);
	}

	/**
	 * 获取买卖票列表
	 * 
	 * @return
	 */
	public BuySellTicketList getBuyTicketList(String city, String kind,
			String attr, String level, String price, String rate, String leftday,
			int currentPage) throws ThinkchatException {
		BuySellTicketList list = null;
		Parameters bundle = new Parameters();
		String url = null;
		url = SERVER + "bond/buy";

		// The static SubIndexActivity.mType selects the source: 1 keeps bond/buy and applies the
		// filters, 2 switches to collect/mycollect and 3 to collect/myadd, both with type "buy"
		// and no filters; any other value queries bond/buy unfiltered.
		if (SubIndexActivity.mType == 1) {
			if (!TextUtils.isEmpty(city))
				bundle.add("city", city);
			if (!TextUtils.isEmpty(kind))
				bundle.add("kind", kind);
			if (!TextUtils.isEmpty(attr))
				bundle.add("attr", attr);
			// The level argument travels under the key "class", and leftday under "date" two lines
			// down.
			if (!TextUtils.isEmpty(level))
				bundle.add("class", level);
			if (!TextUtils.isEmpty(price))
				bundle.add("price", price);
			if (!TextUtils.isEmpty(rate))
				bundle.add("rate", rate);
			if (!TextUtils.isEmpty(leftday))
				bundle.add("date", leftday);
		} else if (SubIndexActivity.mType == 2) {
			bundle.add("type", "buy");
			url = SERVER + "collect/mycollect";
		} else if (SubIndexActivity.mType == 3) {
			bundle.add("type", "buy");
			url = SERVER + "collect/myadd";
		}

		// Page 0 omits the page parameter, so the first page is requested either with page 0 or
		// page 1 depending on the server's default.
		if (currentPage != 0)
			bundle.add("page", String.valueOf(currentPage));

		// All four trading lists go out as GET with loginType 2 whichever endpoint mType chose.
		String reString = request(url, bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new BuySellTicketList(reString);
	}

	/**
	 * 获取买卖票列表
	 * 
	 * @return
	 */
	public BuySellTicketList getSellTicketList(String city, String kind,
			String attr, String level, String price, String leftday,
			int currentPage) throws ThinkchatException {
		BuySellTicketList list = null;
		Parameters bundle = new Parameters();
		String url = null;
		url = SERVER + "bond/sell";

		// Same mType switch as getBuyTicketList with "sell" as the collection type; the sell
		// filters have no rate parameter.
		if (SubIndexActivity.mType == 1) {

			if (!TextUtils.isEmpty(city))
				bundle.add("city", city);
			if (!TextUtils.isEmpty(kind))
				bundle.add("kind", kind);
			if (!TextUtils.isEmpty(attr))
				bundle.add("attr", attr);
			if (!TextUtils.isEmpty(level))
				bundle.add("class", level);
			if (!TextUtils.isEmpty(price))
				bundle.add("price", price);
			if (!TextUtils.isEmpty(leftday))
				bundle.add("date", leftday);
		} else if (SubIndexActivity.mType == 2) {
			bundle.add("type", "sell");
			url = SERVER + "collect/mycollect";
		} else if (SubIndexActivity.mType == 3) {
			bundle.add("type", "sell");
			url = SERVER + "collect/myadd";
		}

		// As in the buy list, page 0 leaves the page key out of the request.
		if (currentPage != 0)
			bundle.add("page", String.valueOf(currentPage));

		String reString = request(url, bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new BuySellTicketList(reString);
	}

	/**
	 * 获取企业票列表
	 * 
	 * @return
	 */
	public OrgPriceList getOrgPriceList(String city, String attr, String leftday,
			int currentPage) throws ThinkchatException {
		OrgPriceList list = null;
		Parameters bundle = new Parameters();
		String url = null;
		url = SERVER + "bond/company";

		// The company quote list uses the same three-way mType switch with only city, attr and
		// leftday as filters in mode 1.
		if (SubIndexActivity.mType == 1) {
			if (!TextUtils.isEmpty(city))
				bundle.add("city", city);
			if (!TextUtils.isEmpty(attr))
				bundle.add("attr", attr);
			if (!TextUtils.isEmpty(leftday))
				bundle.add("date", leftday);
		} else if (SubIndexActivity.mType == 2) {
			bundle.add("type", "company");
			url = SERVER + "collect/mycollect";
		} else if (SubIndexActivity.mType == 3) {
			bundle.add("type", "company");
			url = SERVER + "collect/myadd";
		}

		if (currentPage != 0)
			bundle.add("page", String.valueOf(currentPage));

		String reString = request(url, bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new OrgPriceList(reString);
	}

	/**
	 * 获取贴现列表
	 * 
	 * @return
	 */
	public SwitchNoteList getSwitchNoteList(String city, String action,
			String attr, String kind, String price, String tiexianDate,
			int currentPage) throws ThinkchatException {
		SwitchNoteList list = null;
		Parameters bundle = new Parameters();
		String url = null;
		url = SERVER + "bond/resale";

		// For mType 1, action, attr, kind, price and the discount date filter bond/resale; modes 2
		// and 3 use the collection endpoints with type "resale".
		if (SubIndexActivity.mType == 1) {
			if (!TextUtils.isEmpty(city))
				bundle.add("city", city);
			if (!TextUtils.isEmpty(action))
				bundle.add("action", action);
			if (!TextUtils.isEmpty(attr))
				bundle.add("attr", attr);
			if (!TextUtils.isEmpty(kind))
				bundle.add("kind", kind);
			if (!TextUtils.isEmpty(price))
				bundle.add("price", price);
			if (!TextUtils.isEmpty(tiexianDate))
				bundle.add("date", tiexianDate);
		} else if (SubIndexActivity.mType == 2) {
			bundle.add("type", "resale");
			url = SERVER + "collect/mycollect";
		} else if (SubIndexActivity.mType == 3) {
			bundle.add("type", "resale");
			url = SERVER + "collect/myadd";
		}

		if (currentPage != 0)
			bundle.add("page", String.valueOf(currentPage));

		String reString = request(url, bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new SwitchNoteList(reString);
	}

	/**
	 * 获取回购列表
	 * 
	 * @return
	 */
	public SwitchNoteList getRepurchaseList(String city, String action,
			String attr, String kind, String price, String tiexianDate,
			int currentPage) throws ThinkchatException {
		SwitchNoteList list = null;
		Parameters bundle = new Parameters();
		String url = null;
		url = SERVER + "bond/repurchase";

		// Identical in shape to getSwitchNoteList but targets bond/repurchase and collection type
		// "repurchase"; both return SwitchNoteList.
		if (SubIndexActivity.mType == 1) {
			if (!TextUtils.isEmpty(city))
				bundle.add("city", city);
			if (!TextUtils.isEmpty(action))
				bundle.add("action", action);
			if (!TextUtils.isEmpty(attr))
				bundle.add("attr", attr);
			if (!TextUtils.isEmpty(kind))
				bundle.add("kind", kind);
			if (!TextUtils.isEmpty(price))
				bundle.add("price", price);
			if (!TextUtils.isEmpty(tiexianDate))
				bundle.add("date", tiexianDate);
		} else if (SubIndexActivity.mType == 2) {
			bundle.add("type", "repurchase");
			url = SERVER + "collect/mycollect";
		} else if (SubIndexActivity.mType == 3) {
			bundle.add("type", "repurchase");
			url = SERVER + "collect/myadd";
		}

		if (currentPage != 0)
			bundle.add("page", String.valueOf(currentPage));

		String reString = request(url, bundle, "GET", 2, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return list;
		if (!reString.startsWith("{")) {
			return list;
		}
		return new SwitchNoteList(reString);
	}

	/**
	 * 获取城市
	 * 
	 * @return
	 */
	public CountryList getCountryList() throws ThinkchatException {
		CountryList list = null;
		// Once ThinkchatApp.countryList is set, every later call returns that same object without
		// any network request; nothing in this class clears or refreshes it.
		if (ThinkchatApp.countryList != null) {
			list = ThinkchatApp.countryList;
		} else {
			Parameters bundle = new Parameters();
			String url = SERVER + "city/index";
			String reString = request(url, bundle, "GET", 0, null);
			if (reString == null || reString.equals("")
					|| reString.equals("null"))
				return list;
			if (!reString.startsWith("{")) {
				return list;
			}
			// The cache is filled only after a non-empty reply that starts with "{"; failed or
			// non-object replies leave it null so the next call tries again.
			ThinkchatApp.countryList = new CountryList(reString);
			list = ThinkchatApp.countryList;
		}
		return list;
	}

	/**
	 * 获取银行列表
	 * 
	 * @return
	 */
	public CountryList getBankList() throws ThinkchatException {
		CountryList list = null;
		// Bank names are cached in the separate ThinkchatApp.bankList field but parsed with the
		// same CountryList type as cities.
		if (ThinkchatApp.bankList != null) {
			list = ThinkchatApp.bankList;
		} else {
			Parameters bundle = new Parameters();
			String url = SERVER + "bank/bank_list";

			String reString = request(url, bundle, "GET", 0, null);
			if (reString == null || reString.equals("")
					|| reString.equals("null"))
				return list;
			if (!reString.startsWith("{")) {
				return list;
			}
			// Stored before assigning to the local, so later calls and other callers share this
			// exact instance.
			ThinkchatApp.bankList = new CountryList(reString);
			list = ThinkchatApp.bankList;
		}
		return list;
	}

	/**
	 * 查询票号
	 * 
	 * @return
	 */
	public TicketNumEntity getTicketInfo(String no) throws ThinkchatException {
		TicketNumEntity ticket = null;
		Parameters bundle = new Parameters();
		// An empty ticket number is simply not sent; the request still goes out.
		if (!TextUtils.isEmpty(no)) {
			bundle.add("no", no);
		}
		String url = SERVER + "Court/index";
		String reString = request(url, bundle, "GET", 0, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return ticket;
		// A JSONException from either the JSONObject parse or the TicketNumEntity constructor is
		// printed and gives null.
		if (reString.startsWith("{")) {
			try {
				ticket = new TicketNumEntity(new JSONObject(reString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ticket;
	}

	/**
	 * 添加关注
	 * 
	 * @param plate_id
	 *            票号
	 * @param state
	 *            是否付费
	 * @return
	 */
	public AppState followTicket(String plate_id, boolean state)
			throws ThinkchatException {
		AppState appState = null;
		Parameters bundle = new Parameters();
		if (!TextUtils.isEmpty(plate_id)) {
			bundle.add("no", plate_id);
		}
		// The boolean becomes the text "true" or "false" through String.valueOf.
		bundle.add("pay", String.valueOf(state));
		String url = SERVER + "Court/follow";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					appState = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return appState;
	}

	/**
	 * 删除
	 * 
	 * @param plate_id
	 *            票号id
	 * @return
	 */
	public AppState deleteTicket(String plate_id) throws ThinkchatException {
		AppState appState = null;
		Parameters bundle = new Parameters();
		// The identifier is sent as "id" without an emptiness check, unlike followTicket which
		// omits an empty "no".
		bundle.add("id", plate_id);
		String url = SERVER + "court/del";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("state")) {
					appState = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return appState;
	}

	/**
	 * 支付
	 * 
	 * @param plate_id
	 *            标题
	 * @param state
	 *            价格
	 * @return
	 */
	public PayInfo pay(String plate_id, String state) throws ThinkchatException {
		PayInfo payInfo = null;
		Parameters bundle = new Parameters();
		// plate_id is sent as "title" and state as "price"; String.valueOf on a null String yields
		// the text "null", so a null argument is transmitted as that literal.
		bundle.add("title", String.valueOf(plate_id));
		bundle.add("price", String.valueOf(state));
		String url = SERVER + "pay/index";
		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return payInfo;
		if (reString.startsWith("{")) {
			try {
				payInfo = new PayInfo(new JSONObject(reString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return payInfo;
	}

	/**
	 * 获取轮播广告列表
	 * 
	 * @param cat
	 *            广告类别
	 * @return
	 */
	public List<AdsEntity> getAdsList(String cat) throws ThinkchatException {
		Parameters bundle = new Parameters();
		bundle.add("cat", cat);
		String url = SERVER + "slide/index";
		String reString = request(url, bundle, "GET", 0, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		// Parsed only when the reply is an object with a non-null "data" array; an empty array
		// gives an empty list, not null.
		if (reString.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("data")) {
					JSONArray array = json.getJSONArray("data");
					if (array != null) {
						// Entries are built in array order; if any element fails to parse, the
						// exception skips the return, the partial list is dropped and the method
						// ends with null without logging.
						List<AdsEntity> list = new ArrayList<AdsEntity>();
						for (int i = 0; i < array.length(); i++) {
							list.add(new AdsEntity(array.getJSONObject(i)));
						}
						return list;
					}
				}
			} catch (JSONException e) {
			}

		}
		return null;
	}

	/**
	 * 发布买票/卖票，带图片时为卖票，否则为买票
	 * 
	 * @param img
	 *            图片路径
	 * @param ticketKind
	 *            票号种类
	 * @param attr
	 *            票据属性
	 * @param tax_level
	 *            税别
	 * @param class_name
	 *            票类
	 * @param city
	 *            发票城市
	 * @param price
	 *            价格
	 * @param arriviTime
	 *            到票时间
	 * @param phone
	 *            联系电话
	 * @param rate
	 *            利率
	 * @param note
	 *            备注
	 * @param days
	 *            天数
	 * @return
	 */
	public AppState publishSellTicket(String img, String ticketKind,
			String attr, String tax_level, String class_name, String city,
			String price, String arriviTime, String phone, String rate,
			String note, String days) throws ThinkchatException {
		Parameters bundle = new Parameters();

		// The image path does double duty: it is uploaded as field "img" and, below, its presence
		// decides between the sell and buy endpoints.
		if (!TextUtils.isEmpty(img)) {
			List<MorePicture> fileList = new ArrayList<MorePicture>();
			fileList.add(new MorePicture("img", img));
			bundle.addPicture("fileList", fileList);
		}

		if (!TextUtils.isEmpty(city))
			bundle.add("city", city);
		if (!TextUtils.isEmpty(ticketKind))
			bundle.add("kind", ticketKind);
		if (!TextUtils.isEmpty(attr))
			bundle.add("attr", attr);
		// tax_level goes out as "class" and class_name as "class_name", so the two ticket
		// classifications travel under separate keys.
		if (!TextUtils.isEmpty(tax_level))
			bundle.add("class", tax_level);
		if (!TextUtils.isEmpty(class_name))
			bundle.add("class_name", class_name);
		if (!TextUtils.isEmpty(price))
			bundle.add("price", price);
		if (!TextUtils.isEmpty(rate))
			bundle.add("rate", rate);
		if (!TextUtils.isEmpty(note))
			bundle.add("comment", note);
		if (!TextUtils.isEmpty(phone))
			bundle.add("phone", phone);

		String url = null;

		// With an image the listing is a sell posting and may also carry the arrival time as
		// "exp"; without one it is a buy posting, and arriviTime is ignored even if given.
		if (!TextUtils.isEmpty(img)) {
			if (!TextUtils.isEmpty(arriviTime))
				bundle.add("exp", arriviTime);
			if (!TextUtils.isEmpty(days))
				bundle.add("days", days);
			url = SERVER + "bond/sell_add";
		} else {
			if (!TextUtils.isEmpty(days))
				bundle.add("days", days);
			url = SERVER + "bond/buy_add";
		}

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				return new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 企业报价
	 * 
	 * @param attr
	 * @param ggprice
	 * @param dsprice
	 * @param xsprice
	 * @param qtprice
	 * @param phone
	 * @param rate
	 * @param beizhu
	 * @param daoqi
	 * @param companyName
	 * @return
	 */
	public AppState publishOrgPrice(String attr, String ggprice,
			String dsprice, String xsprice, String qtprice, String phone,
			String rate, String beizhu, String daoqi, String companyName)
			throws ThinkchatException {
		Parameters bundle = new Parameters();
		// The four rate fields travel under short server keys: ggprice as gg_r, dsprice as ds_r,
		// xsprice as xs_r and qtprice as qt_r; each is omitted when empty.
		if (!TextUtils.isEmpty(ggprice))
			bundle.add("gg_r", ggprice);
		if (!TextUtils.isEmpty(dsprice))
			bundle.add("ds_r", dsprice);
		if (!TextUtils.isEmpty(xsprice))
			bundle.add("xs_r", xsprice);
		if (!TextUtils.isEmpty(qtprice))
			bundle.add("qt_r", qtprice);
		if (!TextUtils.isEmpty(attr))
			bundle.add("attr", attr);
		if (!TextUtils.isEmpty(rate))
			bundle.add("rate", rate);
		if (!TextUtils.isEmpty(beizhu))
			bundle.add("comment", beizhu);
		if (!TextUtils.isEmpty(phone))
			bundle.add("phone", phone);
		// daoqi is sent under "days" and beizhu under "comment", matching the keys used by the
		// other publish methods.
		if (!TextUtils.isEmpty(daoqi))
			bundle.add("days", daoqi);
		if (!TextUtils.isEmpty(companyName))
			bundle.add("companyName", companyName);

		String url = SERVER + "bond/company_add";

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				return new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 贴现回购发送
	 * 
	 * @param type
	 *            1为贴现，其他为回购
	 * @param action
	 *            买卖方向
	 * @param kind
	 *            票号种类
	 * @param attr
	 *            票据属性
	 * @param price
	 *            价格
	 * @param phone
	 *            联系电话
	 * @param rate
	 *            利率
	 * @param comment
	 *            备注
	 * @param days
	 *            天数
	 * @param companyName
	 *            公司名
	 * @return
	 */
	public AppState publishSwitchBuyBack(int type, String action, String kind,
			String attr, String price, String phone, String rate,
			String comment, String days, String companyName)
			throws ThinkchatException {
		Parameters bundle = new Parameters();

		if (!TextUtils.isEmpty(attr))
			bundle.add("attr", attr);
		if (!TextUtils.isEmpty(kind))
			bundle.add("kind", kind);
		if (!TextUtils.isEmpty(action))
			bundle.add("action", action);
		if (!TextUtils.isEmpty(price))
			bundle.add("price", price);
		if (!TextUtils.isEmpty(rate))
			bundle.add("rate", rate);
		if (!TextUtils.isEmpty(comment))
			bundle.add("comment", comment);
		if (!TextUtils.isEmpty(days))
			bundle.add("days", days);
		if (!TextUtils.isEmpty(phone))
			bundle.add("phone", phone);
		if (!TextUtils.isEmpty(companyName))
			bundle.add("companyName", companyName);

		String url = null;
		// Only type 1 selects the discount endpoint; every other value, including 0 and negatives,
		// posts to the repurchase endpoint.
		if (type == 1) {
			url = SERVER + "bond/resale_add";
		} else {
			url = SERVER + "bond/repurchase_add";
		}

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				return new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发表动态
	 * 
	 * @param picList
	 * @param content
	 * @return
	 */
	public AppState addShare(List<MorePicture> picList, String content,
			String lng, String lat, String address, String visible)
			throws ThinkchatException {
		AppState appState = null;
		Parameters bundle = new Parameters();
		// Returns null without any request when there are neither pictures nor text; location and
		// visibility alone are not enough to post.
		if ((picList == null || picList.size() <= 0)
				&& (content == null || content.equals("")))
			return appState;
		if (picList != null && picList.size() > 0)
			bundle.addPicture("fileList", picList);
		if (content != null && !content.equals(""))
			bundle.add("text", content);
		if (lng != null && !lng.equals(""))
			bundle.add("lng", lng);
		if (lat != null && !lat.equals(""))
			bundle.add("lat", lat);
		if (address != null && !address.equals(""))
			bundle.add("address", address);
		// A visibility value that begins with a comma is not sent at all, so the post goes out
		// without a visible key in that case.
		if (visible != null && !visible.equals("")) {
			if (!visible.startsWith(",")) {
				bundle.add("visible", visible);
			}
		}
		String url = SERVER + "moments/add";

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (!reString.startsWith("{"))
			return appState;
		try {
			// Unlike the methods above, the whole reply object is passed to AppState rather than
			// its "state" child; any exception during parsing gives null.
			appState = new AppState(new JSONObject(reString));
		} catch (Exception e) {
			appState = null;
			e.printStackTrace();
		}
		return appState;
	}

	/**
	 * 给动态点赞
	 * 
	 * @param fsid
	 * @return
	 */
	public AppState sharePraise(int fsid) throws ThinkchatException {

		AppState appState = null;
		Parameters bundle = new Parameters();
		// An id of 0 returns null before any request; any non-zero id, including negative ones, is
		// sent.
		if (fsid == 0)
			return appState;
		bundle.add("fsid", String.valueOf(fsid));

		String url = SERVER + "moments/like";

		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (!reString.startsWith("{"))
			return appState;
		try {
			// Parsed from the whole reply object, as in addShare; failures are printed and produce
			// null.
			appState = new AppState(new JSONObject(reString));
		} catch (Exception e) {
			appState = null;
			e.printStackTrace();
		}
		return appState;
	}

	/**
	 * 分享详情
	 * 
	 * @param fsid
	 * @return
	 */
	public FriendsLoopItem shareDetail(int fsid) throws ThinkchatException {

		FriendsLoopItem item = null;
		Parameters bundle = new Parameters();
		// Same zero-id guard as sharePraise; the detail is fetched with POST and parsed straight
		// from the reply text by FriendsLoopItem.
		if (fsid == 0)
			return item;
		bundle.add("fsid", String.valueOf(fsid));

		String url = SERVER + "/friend/api/detail";

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return item;
		if (!reString.startsWith("{"))
			return item;
		try {

			// Any exception from the FriendsLoopItem constructor is printed and turned into null.
			item = new FriendsLoopItem(reString);
		} catch (Exception e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 回复动态
	 * 
	 * @param fsid
	 * @param toUid
	 * @param content
	 * @return
	 */
	public AppState shareReply(int fsid, String toUid, String content)
			throws ThinkchatException {

		AppState appState = null;
		Parameters bundle = new Parameters();
		// The reply is refused locally only for a zero post id or an empty target; the content
		// itself is not checked and is added as given.
		if (fsid == 0 || toUid == null || toUid.equals(""))
			return appState;
		bundle.add("content", content);
		// The post id travels as "pid" and the target user id as "parent_id".
		bundle.add("pid", String.valueOf(fsid));
		bundle.add("parent_id", toUid);

		String url = SERVER + "/moments/review";

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (!reString.startsWith("{"))
			return appState;
		try {

			appState = new AppState(new JSONObject(reString));
		} catch (Exception e) {
			appState = null;
			e.printStackTrace();
		}
		return appState;
	}

	/**
	 * 删除动态
	 * 
	 * @param fsid
	 * @return
	 */
	public AppState deleteShare(int fsid) throws ThinkchatException {

		AppState appState = null;
		Parameters bundle = new Parameters();
		// Zero ids return null without a request; the id is sent under "id", not "fsid" as in
		// sharePraise.
		if (fsid == 0)
			return appState;

		bundle.add("id", String.valueOf(fsid));

		String url = SERVER + "moments/del";

		String reString = request(url, bundle, "GET", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (!reString.startsWith("{"))
			return appState;
		try {
			appState = new AppState(new JSONObject(reString));
		} catch (Exception e) {
			appState = null;
			e.printStackTrace();
		}
		return appState;
	}

	/**
	 * 收藏动态
	 * 
	 * @param fuid
	 * @param groupId
	 * @param content
	 * @return
	 */
	public AppState favoreiteMoving(String fuid, String groupId, String content)
			throws ThinkchatException {

		AppState appState = null;
		Parameters bundle = new Parameters();
		// Returns null only when content, fuid and groupId are all empty; if any one is present
		// the request is made.
		if ((content == null || content.equals(""))
				&& (fuid == null || fuid.equals(""))
				&& (groupId == null || groupId.equals("")))
			return appState;
		// content is added unconditionally, even when it is the empty one of the three; fuid and
		// groupId (sent as "otherid") are added only when non-empty.
		bundle.add("content", content);
		if (fuid != null && !fuid.equals(""))
			bundle.add("fuid", fuid);
		if (groupId != null && !groupId.equals(""))
			bundle.add("otherid", groupId);

		String url = SERVER + "/user/api/favorite";

		String reString = request(url, bundle, "POST", 1, null);
		if (reString == null || reString.equals("") || reString.equals("null"))
			return appState;
		if (!reString.startsWith("{"))
			return appState;
		try {
			// Every successful reply is written to the error log before parsing.
			Log.e("favoreiteMoving", reString);
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				appState = new AppState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appState;
	}

	/**
	 * 上传背景图片
	 * 
	 * @param userID
	 * @param listpic
	 * @return
	 */

	public AppState uploadUserBg(String userID, List<MorePicture> listpic)
			throws ThinkchatException {

		AppState status = null;
		Parameters bundle = new Parameters();
		// With no pictures the POST is still sent, just without a file list; userID is never added
		// to the request.
		if (listpic != null && listpic.size() > 0)
			bundle.addPicture("fileList", listpic);

		String url = SERVER + "moments/facepic";
		String reString = request(url, bundle, "POST", 1, null);

		if (reString == null || reString.equals("") || reString.equals("null"))
			return null;

		if (!reString.startsWith("{")) {
			return null;
		}

		try {

			JSONObject jsonObj = new JSONObject(reString);

			if (jsonObj != null && !jsonObj.equals("")
					&& !jsonObj.equals("null")) {
				// The whole reply object becomes the AppState, as in addShare; a parse failure is
				// printed and leaves the result null.
				status = new AppState(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}
}
