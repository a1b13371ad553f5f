/*
 * Static entry point of the chat SDK. init stores the application context and builds the single
 * instance, which opens a private SQLite database and creates the session and group tables if they
 * are absent. Each request method starts a new thread holding this manager and the listener.
 * InviteAddGroupThread, for example, checks the network and then calls TCApi on that thread, so
 * callbacks arrive off the caller's thread. TCApi in turn writes joined groups back through
 * saveGroup. Session and group rows are keyed by id plus chat type, so the same id can be stored
 * once per type.
 */
package com.cynora.thinkchatsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;

/**
 * Description:聊天SDK入口。每个请求在自己的线程中执行，结果在该线程中回调listener；
 * 会话和群组保存在本地数据库中。
 */
public class TCChatManager {

	/**
	 * Set by init to the application context. It is read by the constructor, by request threads
	 * checking the network, and by TCApi for the server URL, so it must be set before anything
	 * else.
	 */
	static Context mContext;
	/**
	 * Null until init runs. getInstance simply returns it, so a caller before init gets null.
	 */
	private static TCChatManager mInstance;

	/**
	 * One TCApi per manager; request threads reach it through their manager reference.
	 */
	final TCApi api = new TCApi();
	private final SQLiteDatabase mDb;

	private TCChatManager() {
		// Relies on mContext already being set, which init guarantees by assigning it before
		// construction.
		mDb = mContext.openOrCreateDatabase("thinkchat_sdk.db", Context.MODE_PRIVATE, null);
		// The composite primary keys let replace overwrite the row with the same id and type
		// instead of adding a second one.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS tc_session (from_id TEXT, chat_type INTEGER, session_name TEXT, session_head TEXT, PRIMARY KEY (from_id, chat_type))");
		mDb.execSQL("CREATE TABLE IF NOT EXISTS tc_group (group_id TEXT, chat_type INTEGER, group_name TEXT, group_logo TEXT, get_msg INTEGER, PRIMARY KEY (group_id, chat_type))");
	}

	public static void init(Context context) {
		mContext = context.getApplicationContext();
		// Each call builds a new instance and opens the database again, and the previous instance
		// is simply replaced.
		mInstance = new TCChatManager();
	}

	public static TCChatManager getInstance() {
		return mInstance;
	}

	static boolean verifyNetwork(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which yields false, as does
		// a network that is not yet connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/*---------------------------------群组----------------------------------------- */

	/** 我加入的群组，回调doComplete(List) */
	public void getGroupList(TCGroupListListener listener) {
		// Returns at once; results arrive later on the new thread through the listener.
		new GetGroupListThread(this, listener).start();
	}

	/** 搜索群组，回调doComplete(List, TCPageInfo) */
	public void searchGroup(String keyword, int page, TCGroupListListener listener) {
		new SearchGroupThread(this, keyword, page, listener).start();
	}

	public void getTCGroupDetail(String groupId, TCGroupDetailListener listener) {
		new GetGroupDetailThread(this, groupId, listener).start();
	}

	public void createGroup(String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) {
		new CreateGroupThread(this, groupName, groupDesc, group_tags, params, listener).start();
	}

	public void editGroup(String groupId, String groupName, String groupDesc, String group_tags, HashMap params, TCBaseListener listener) {
		new EditGroupThread(this, groupId, groupName, groupDesc, group_tags, params, listener).start();
	}

	public void getGroupMenberList(String groupId, int page, TCMenberListListener listener) {
		new GetMemberListThread(this, groupId, page, listener).start();
	}

	public void kickGroupMenber(String groupId, String memberId, TCBaseListener listener) {
		new KickGroupMemberThread(this, groupId, memberId, listener).start();
	}

	public void applyAddGroup(String groupId, TCBaseListener listener) {
		new ApplyAddGroupTask(this, groupId, listener).start();
	}

	/** 群主同意加群申请，message为申请消息中申请人的uid */
	public void agreeAddGroup(String groupId, String message, TCBaseListener listener) {
		new AgreeAddGroupTask(this, groupId, message, listener).start();
	}

	/** 群主拒绝加群申请，message为申请消息中申请人的uid */
	public void refuseAddGroup(String groupId, String message, TCBaseListener listener) {
		new RefuseAddGroupTask(this, groupId, message, listener).start();
	}

	public void inviteAddGroup(String groupId, String uid, TCBaseListener listener) {
		new InviteAddGroupThread(this, groupId, uid, listener).start();
	}

	/** 同意邀请，inviteId为邀请消息中的群id */
	public void agreeInvite(String inviteId, TCBaseListener listener) {
		new AgreeInviteThread(this, inviteId, listener).start();
	}

	/** 拒绝邀请，inviteId为邀请消息中的群id */
	public void refuseInvite(String inviteId, TCBaseListener listener) {
		new RefuseInviteThread(this, inviteId, listener).start();
	}

	public void exitGroup(String groupId, TCBaseListener listener) {
		new ExitGroupThread(this, groupId, listener).start();
	}

	public void deleteGroup(String groupId, TCBaseListener listener) {
		new DeleteGroupThread(this, groupId, listener).start();
	}

	/** msgType "1" 接收群消息，"0" 不接收 */
	public void setGroupMsgType(String groupId, String msgType, TCBaseListener listener) {
		new SetGroupMsgTypeThread(this, groupId, msgType, listener).start();
	}

	/*---------------------------------临时聊天----------------------------------------- */

	public void createTempChat(String tempChatName, String tempChatDesc, TCGroupDetailListener listener) {
		// Temp-chat creation, detail and add-member threads receive a holder built from this
		// manager instead of the manager itself.
		new CreateTempChatThread(new TempChatCreateHolder(this), tempChatName, tempChatDesc, listener).start();
	}

	public void getTempChatDetail(String tempChatId, TCGroupDetailListener listener) {
		new GetTempChatDetailThread(new TempChatDetailHolder(this), tempChatId, listener).start();
	}

	public void addPersonToTempChat(String tempChatId, String personId, TCBaseListener listener) {
		new AddPersonToTempChatThread(new TempChatMemberHolder(this), tempChatId, personId, listener).start();
	}

	public void kickPersonFromTempChat(String tempChatId, String personId, TCBaseListener listener) {
		new KickPersonFromTempChatThread(this, tempChatId, personId, listener).start();
	}

	public void exitTempChat(String tempChatId, TCBaseListener listener) {
		new ExitTempChatThread(this, tempChatId, listener).start();
	}

	public void deleteTempChat(String tempChatId, TCBaseListener listener) {
		new DeleteTempChatThread(this, tempChatId, listener).start();
	}

	public void editTempChat(String tempChatId, String tempChatName, TCBaseListener listener) {
		new EditTempChatThread(this, tempChatId, tempChatName, listener).start();
	}

	public void setTempChatMsgType(String tempChatId, String msgType, TCBaseListener listener) {
		new SetTempChatMsgTypeThread(this, tempChatId, msgType, listener).start();
	}

	/*---------------------------------文件下载----------------------------------------- */

	public void downloadFile(String fileUrl, String savePath, FileDownloadListener listener) {
		new FileDownloadThread(this, fileUrl, savePath, listener).start();
	}

	/*---------------------------------本地会话----------------------------------------- */

	/** 保存会话，同一id和chatType的会话被替换 */
	public void saveSession(TCSession session) {
		ContentValues values = new ContentValues();
		values.put("from_id", session.getFromId());
		values.put("chat_type", session.getChatType());
		values.put("session_name", session.getSessionName());
		values.put("session_head", session.getSessionHead());
		// replace first removes the row with the same from_id and chat_type, so all four columns
		// are rewritten, not merged.
		mDb.replace("tc_session", null, values);
	}

	/** 本地保存的会话，没有时返回null */
	public TCSession getSessionByID(String id, int chatType) {
		Cursor cursor = mDb.rawQuery("SELECT session_name, session_head FROM tc_session WHERE from_id = ? AND chat_type = ?",
				new String[] { id, String.valueOf(chatType) });
		try {
			// No matching row returns null. Only the first row is read, and the primary key allows
			// no more than one. The cursor is closed on both paths.
			if (!cursor.moveToFirst()) {
				return null;
			}
			TCSession session = new TCSession();
			session.setFromId(id);
			session.setChatType(chatType);
			session.setSessionName(cursor.getString(0));
			session.setSessionHead(cursor.getString(1));
			return session;
		} finally {
			cursor.close();
		}
	}

	/** 更新已保存会话的名称和头像 */
	public void updateSessionByID(String id, int chatType, String name, String head) {
		ContentValues values = new ContentValues();
		values.put("session_name", name);
		values.put("session_head", head);
		// Only changes an existing row. When nothing is saved for this id and type, no row changes
		// and nothing is inserted.
		mDb.update("tc_session", values, "from_id = ? AND chat_type = ?", new String[] { id, String.valueOf(chatType) });
	}

	public void deleteSession(String id, int chatType) {
		// Deleting a pair that was never saved changes nothing.
		mDb.delete("tc_session", "from_id = ? AND chat_type = ?", new String[] { id, String.valueOf(chatType) });
	}

	/*---------------------------------本地群组----------------------------------------- */

	/** 保存已加入的群组（chatType 200），取到群列表或群详情时调用 */
	void saveGroup(TCGroup group) {
		ContentValues values = new ContentValues();
		values.put("group_id", group.getGroupID());
		// Always stored under chat type 200. replace overwrites the previous copy, so repeated
		// list fetches keep one row per group.
		values.put("chat_type", 200);
		values.put("group_name", group.getGroupName());
		values.put("group_logo", group.getGroupLogoSmall());
		values.put("get_msg", group.getGroupGetMsg());
		mDb.replace("tc_group", null, values);
	}

	public void deleteGroupFromTable(String groupId, int chatType) {
		// Unlike saveGroup, the chat type comes from the caller, so a group saved by saveGroup is
		// removed only when 200 is passed.
		mDb.delete("tc_group", "group_id = ? AND chat_type = ?", new String[] { groupId, String.valueOf(chatType) });
	}

	/** 更新本地群组是否接收消息提示 */
	public void updateGroupGetMsg(TCGroup group) {
		ContentValues values = new ContentValues();
		values.put("get_msg", group.getGroupGetMsg());
		// Only the get_msg column of the type-200 row changes. A group that was never saved stays
		// absent.
		mDb.update("tc_group", values, "group_id = ? AND chat_type = ?", new String[] { group.getGroupID(), "200" });
	}

}
