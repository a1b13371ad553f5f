/*
 * Drives TCChatManager's group, temp-chat, invite, download and session calls against the stub
 * chat server, and checks what each callback delivers. Every request gets a fresh Result, and the
 * first callback to fire releases its latch; ok() then asserts success, while error() returns the
 * message, and both wait at most ten seconds. The tests change the acting user by passing a
 * logged-in user's token to Common.setToken. This lets steps that ChatApi allows only to an owner,
 * applicant or member run as the right user. Failures are produced in three ways: with no login,
 * with the saved server pointed at a stopped stub, and with the active network removed through
 * Robolectric.
 */
package com.cynora.thinkchatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.briratro.ServerTestBase;
import com.briratro.entity.Server;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TCUser;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * ChatApi pages 20 items at a time and keeps rooms in creation order, and the page and index
 * assertions below depend on both.
 */
public class TCChatManagerTest extends ServerTestBase {

	/** Records the one callback a request ends with. */
	private static class Result implements TCGroupListListener, TCGroupDetailListener, TCMenberListListener, FileDownloadListener {
		/**
		 * Counts down only once, so ok() and error() are released by the first callback; a later
		 * callback would still overwrite the fields.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Raw list: it holds TCGroup items for group lists and searches, and TCUser items for
		 * member lists, so the tests cast each element.
		 */
		List list;
		TCPageInfo pageInfo;
		TCGroup group;
		String error;

		/**
		 * Progress is ignored; only the final callback ends a request.
		 */
		public void onProgress(int percent) {
		}

		/**
		 * error stays null on every success path, so ok() treats any message as a failure.
		 */
		public void onError(TCError e) {
			error = e.errorMessage;
			done.countDown();
		}

		public void doComplete() {
			done.countDown();
		}

		public void doComplete(List list) {
			this.list = list;
			done.countDown();
		}

		public void doComplete(List list, TCPageInfo pageInfo) {
			this.list = list;
			this.pageInfo = pageInfo;
			done.countDown();
		}

		public void doComplete(TCGroup group) {
			this.group = group;
			done.countDown();
		}

		Result ok() throws InterruptedException {
			// A request that never calls back fails here after ten seconds instead of hanging the
			// test.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertNull(error);
			return this;
		}

		/**
		 * Does not assert that an error happened; on success it returns null, and the caller's
		 * assertEquals against the expected message then fails.
		 */
		String error() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return error;
		}
	}

	private TCChatManager chat;

	@Before
	public void setUp() {
		chat = TCChatManager.getInstance();
	}

	/**
	 * Asks for page 1 only and asserts success; with up to 20 members that page holds all of them.
	 */
	private Result members(String gid) throws InterruptedException {
		Result r = new Result();
		chat.getGroupMenberList(gid, 1, r);
		return r.ok();
	}

	@Test
	public void groupFoundJoinedKickedAndLeft() throws Exception {
		User owner = loginAs("13900000001");
		Result r = new Result();
		// The stub's group/create answers without data, so the group id is found afterwards
		// through search.
		chat.createGroup("票据交流群", "交流票据行情", "票据", null, r);
		r.ok();

		User b = loginAs("13900000002");
		r = new Result();
		// ChatApi matches a substring of the name or the exact id, so "交流" finds only the group
		// made above; groupIsJoin is 0 because b has not joined yet.
		chat.searchGroup("交流", 1, r);
		r.ok();
		assertEquals(1, r.list.size());
		assertEquals(1, r.pageInfo.currentPage);
		assertEquals(1, r.pageInfo.totalPage);
		TCGroup found = (TCGroup) r.list.get(0);
		assertEquals("票据交流群", found.getGroupName());
		assertEquals(0, found.getGroupIsJoin());
		String gid = found.getGroupID();
		r = new Result();
		// Applying only records b as an applicant; b becomes a member when the owner agrees.
		chat.applyAddGroup(gid, r);
		r.ok();
		User c = loginAs("13900000003");
		r = new Result();
		chat.applyAddGroup(gid, r);
		r.ok();

		// Agree and kick succeed only for the group owner, so the owner's token is restored first.
		Common.setToken(owner.mToken);
		r = new Result();
		chat.agreeAddGroup(gid, b.uid, r);
		r.ok();
		r = new Result();
		chat.agreeAddGroup(gid, c.uid, r);
		r.ok();
		r = members(gid);
		assertEquals(3, r.list.size());
		// Members keep join order (owner, then b, then c), so b sits at index 1.
		assertEquals(b.uid, ((TCUser) r.list.get(1)).getUserID());
		// Three members fill one page: (3 + 19) / 20 = 1.
		assertEquals(1, r.pageInfo.totalPage);
		// A second page past the last member is empty.
		r = new Result();
		chat.getGroupMenberList(gid, 2, r);
		r.ok();
		assertEquals(0, r.list.size());
		// currentPage echoes the request even past totalPage; from = min(3, 20) = 3 gives the
		// empty slice.
		assertEquals(2, r.pageInfo.currentPage);

		r = new Result();
		// Kicking b leaves the owner and c, which is the member count of 2 that c sees below.
		chat.kickGroupMenber(gid, b.uid, r);
		r.ok();
		// The owner can only delete the group, not leave it.
		r = new Result();
		chat.exitGroup(gid, r);
		assertEquals("群主不能退出群组，请删除群组", r.error());

		Common.setToken(c.mToken);
		r = new Result();
		chat.getTCGroupDetail(gid, r);
		r.ok();
		// c is a plain member: joined (1) but not the owner (role 0).
		assertEquals(1, r.group.getGroupIsJoin());
		assertEquals(0, r.group.getGroupRole());
		assertEquals(2, r.group.getGroupMenberCount());
		r = new Result();
		chat.exitGroup(gid, r);
		r.ok();

		r = members(gid);
		assertEquals(1, r.list.size());
		// After c leaves, only the owner remains at index 0.
		assertEquals(owner.uid, ((TCUser) r.list.get(0)).getUserID());
	}

	@Test
	public void tempChatCreatedChangedLeftAndDeleted() throws Exception {
		User b = loginAs("13900000002");
		// b logs in first so that its uid exists for the add; a logs in last and is the user who
		// creates the chat.
		User a = loginAs("13900000001");
		Result r = new Result();
		chat.createTempChat("临时讨论", "票据报价", r);
		r.ok();
		// The creator owns the temp chat, so groupRole is 1 for a.
		assertEquals(1, r.group.getGroupRole());
		String id = r.group.getGroupID();
		r = new Result();
		chat.addPersonToTempChat(id, b.uid, r);
		r.ok();
		r = new Result();
		chat.kickPersonFromTempChat(id, b.uid, r);
		r.ok();
		// Adding a member twice is refused, so this add shows the kick took effect.
		r = new Result();
		chat.addPersonToTempChat(id, b.uid, r);
		r.ok();
		r = new Result();
		chat.editTempChat(id, "报价讨论", r);
		r.ok();
		r = new Result();
		// "0" turns messages off for the caller, which getGroupGetMsg reports as 0 below.
		chat.setTempChatMsgType(id, "0", r);
		r.ok();

		Common.setToken(b.mToken);
		r = new Result();
		// b leaves as a non-owner, so ownership stays with a; ChatApi passes ownership on only
		// when the owner leaves.
		chat.exitTempChat(id, r);
		r.ok();

		Common.setToken(a.mToken);
		r = new Result();
		chat.getTempChatDetail(id, r);
		r.ok();
		assertEquals("报价讨论", r.group.getGroupName());
		assertEquals(0, r.group.getGroupGetMsg());
		// joinUids is the member uids joined by commas; with only a left it is exactly a's uid.
		assertEquals(a.uid, r.group.getJoinUids());
		r = new Result();
		chat.deleteTempChat(id, r);
		r.ok();
		r = new Result();
		chat.getTempChatDetail(id, r);
		// After deletion the id lookup itself fails, before any membership check.
		assertEquals("临时聊天不存在", r.error());
	}

	@Test
	public void inviteRefusedAndFileDownloaded() throws Exception {
		User b = loginAs("13900000002");
		loginAs("13900000001");
		Result r = new Result();
		chat.createGroup("邀请群", "", "", null, r);
		r.ok();
		r = new Result();
		// group/list gives the caller's groups in creation order, so index 0 is the group just
		// made if a owns no other.
		chat.getGroupList(r);
		r.ok();
		String gid = ((TCGroup) r.list.get(0)).getGroupID();
		r = new Result();
		chat.inviteAddGroup(gid, b.uid, r);
		r.ok();
		Common.setToken(b.mToken);
		r = new Result();
		// Refusing removes the invite, which is why agreeing afterwards gets "该邀请不存在".
		chat.refuseInvite(gid, r);
		r.ok();
		r = new Result();
		chat.agreeInvite(gid, r);
		assertEquals("该邀请不存在", r.error());

		File file = new File(mContext.getCacheDir(), "welcome.txt");
		r = new Result();
		// Turns ".../tc_sdk/index.php" into ".../tc_sdk/file/welcome.txt", the one file ChatApi
		// serves outside index.php.
		chat.downloadFile(mServer.chatUrl().replace("index.php", "file/welcome.txt"), file.getPath(), r);
		r.ok();
		assertEquals("欢迎使用群聊", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void sessionStoredUpdatedAndDeleted() {
		TCSession session = new TCSession();
		session.setChatType(100);
		session.setFromId("42");
		session.setSessionName("张三");
		session.setSessionHead("");
		chat.saveSession(session);
		// A session is looked up by id and chat type together, so id 42 with type 200 is not the
		// session saved with type 100.
		assertNull(chat.getSessionByID("42", 200));

		chat.updateSessionByID("42", 100, "李四", "http://h/42.png");
		chat.updateSessionByID("43", 100, "王五", "");
		TCSession stored = chat.getSessionByID("42", 100);
		assertEquals("李四", stored.getSessionName());
		assertEquals("http://h/42.png", stored.getSessionHead());
		// Updating never creates a session.
		assertNull(chat.getSessionByID("43", 100));

		chat.deleteSession("42", 100);
		assertNull(chat.getSessionByID("42", 100));
	}

	@Test
	public void failuresReachOnError() throws Exception {
		// ChatApi answers code 2 with "请先登录" when the Authorization header names no known token.
		Result r = new Result();
		chat.getTCGroupDetail("1", r);
		assertEquals("请先登录", r.error());

		// Port 0 takes any free port; stopping the server right after saving its URLs leaves an
		// address nobody listens on.
		StubServer gone = StubServer.start(0);
		Common.saveCurrentServer(mContext, new Server("已关闭", gone.chatUrl(), gone.appUrl(), "127.0.0.1"));
		gone.stop();
		r = new Result();
		chat.getTCGroupDetail("1", r);
		assertEquals("网络连接超时", r.error());

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the call ends in onError and no doComplete runs, so list stays
		// null below.
		shadowOf(cm).setActiveNetworkInfo(null);
		r = new Result();
		chat.searchGroup("群", 1, r);
		assertEquals("网络连接错误", r.error());
		assertNull(r.list);
	}
}
