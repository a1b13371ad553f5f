/*
 * Drives the friends features through real screens against the stub server that ServerTestBase
 * starts for each test. Most tests first link two accounts as friends with makeFriends, open a
 * screen with setup and act on its views. They then use waitFor, because the screens load on
 * worker threads. started takes the next intent a screen launched and checks its target, so a test
 * that follows a chain of screens calls it once per hop, in launch order. The server address is a
 * static in ThinkchatInfo, and a test that points it elsewhere sets it back before going on.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.adapter.GroupViewAdapter;
import com.briratro.adapter.MainSearchAdapter;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.Group;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatInfo;
import com.briratro.org.json.JSONObject;
import com.briratro.widget.MyPullToRefreshListView;
import com.briratro.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Friends tab jobs through the screens: list and search, group send, friend groups, user search, friends loop, chat. */
public class FriendsScreensTest extends ServerTestBase {

	/**
	 * Toast text the screens show when a request fails; tests wait for it after stopping the
	 * server or pointing the app at a closed port.
	 */
	private static final String TIMEOUT = "连接超时，请稍后再试";

	/**
	 * Filled by makeFriends; mMe holds the user of the last login, so its token is the one Common
	 * holds afterwards.
	 */
	private User mMe, mFriend;

	/** 13800000001 logged in, friend of 13800000002, who sits in the friend group "同事". */
	private void makeFriends() throws Exception {
		// Each loginAs switches the account Common speaks for, so the order of logins decides who
		// sends each request: the friend registers first, the first account applies, the friend
		// agrees, and the first account logs in again last.
		mFriend = loginAs("13800000002");
		mMe = loginAs("13800000001");
		Common.getThinkchatInfo().applyFriend(mFriend.uid);
		loginAs("13800000002");
		Common.getThinkchatInfo().agreeFriend(mMe.uid);
		mMe = loginAs("13800000001");
		// Puts the friend into a new group of the first account; the default group stays, which is
		// why the friends tab counts two groups.
		Common.getThinkchatInfo().addGroup(mFriend.uid, "同事");
	}

	/** The launcher with the friends tab shown and its list loaded. */
	private MainActivity friendsTab() throws Exception {
		// Tab child 1 is the friends tab; its list adapter is set only once the worker-thread load
		// has finished, so waitFor polls for it.
		MainActivity main = setup(MainActivity.class, null).get();
		((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview);
		waitFor(() -> list.getExpandableListAdapter() != null);
		return main;
	}

	@Test
	public void friendsListedByGroupAndSearched() throws Exception {
		makeFriends();
		MainActivity main = friendsTab();
		ExpandableListAdapter groups = ((ExpandableListView) main.findViewById(R.id.listview)).getExpandableListAdapter();
		// Index 0 is the default group, empty because makeFriends moved the friend into "同事" at
		// index 1.
		assertEquals(2, groups.getGroupCount());
		assertEquals(0, groups.getChildrenCount(0));
		assertEquals("同事", ((TextView) groups.getGroupView(1, false, null, null).findViewById(R.id.text_gruop)).getText().toString());
		// The friend's row shows the phone number the account was registered with.
		assertEquals("13800000002", ((TextView) groups.getChildView(1, 0, true, null, null).findViewById(R.id.text_gruop)).getText().toString());

		// Tapping the search bar opens a dialog whose list filters as the text changes, so no wait
		// is needed; "0002" matches only the friend's number.
		main.findViewById(R.id.inputlayout).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.searchcontent)).setText("0002");
		ListView result = (ListView) search.findViewById(R.id.contact_list);
		assertEquals(1, result.getAdapter().getCount());
		shadowOf(result).performItemClick(0);
		// Picking the result opens the friend's profile with the uid under "fuid".
		assertEquals(mFriend.uid, started(main, UserInfoActivity.class).getStringExtra("fuid"));
	}

	@Test
	public void failedLoadStillLetsTheListRefresh() throws Exception {
		makeFriends();
		// With an expired token the first load is refused with the login notice, which leaves the
		// list empty.
		Common.setToken("expired");
		MainActivity main = setup(MainActivity.class, null).get();
		((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		Common.setToken(mMe.mToken);
		// The refresh broadcast reloads with the valid token; both groups showing proves the
		// refused load did not block later refreshes.
		main.sendBroadcast(new Intent("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST"));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listview);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
		// the app API can't be reached: the refresh ends with the timeout notice and a later one runs
		ThinkchatInfo.SERVER = "http://127.0.0.1:1/";
		main.sendBroadcast(new Intent("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST"));
		waitFor(() -> TIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		ThinkchatInfo.SERVER = mServer.appUrl();
		// A third group is added straight on the server, so a count of three can only come from a
		// refresh that runs after the failed one.
		Common.getThinkchatInfo().addGroup("", "同学");
		main.sendBroadcast(new Intent("com.briratro.Fragment.intent.action.REFRESH_FRIEND_ACTION_LIST"));
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
	}

	@Test
	public void profileTakesTheAgreeBeforeItLoads() throws Exception {
		User other = loginAs("13800000002");
		loginAs("13800000001");
		// With the server down the profile cannot load, so the agree broadcast reaches a screen
		// with no profile data, and the screen must stay open.
		mServer.stop();
		UserInfoActivity info = setup(UserInfoActivity.class,
				new Intent(mContext, UserInfoActivity.class).putExtra("fuid", other.uid)).get();
		waitFor(() -> TIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		info.sendBroadcast(new Intent(UserInfoActivity.ACTION_AGREE_FRIEND).putExtra("uid", other.uid));
		// Delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isFinishing());
	}

	@Test
	public void groupCheckboxWithoutFriendList() throws Exception {
		// A group with a null user list; ticking its box in select mode must not throw and must
		// leave the box checked.
		Group group = new Group(new JSONObject("{\"name\":\"同学\",\"system\":\"0\"}"));
		group.mUserList = null;
		GroupViewAdapter adapter = new GroupViewAdapter(mContext, Arrays.asList(group));
		adapter.setShowSelectCheckBox(true);
		CheckBox box = (CheckBox) adapter.getGroupView(0, false, null, null).findViewById(R.id.select_checkbox);
		box.performClick();
		assertTrue(box.isChecked());
	}

	@Test
	public void recycledSearchRowShowsOnlyItsUser() throws Exception {
		// The first user has a nickname and a sign, the second has neither.
		List<User> users = Arrays.asList(new User(new JSONObject("{\"uid\":\"1\",\"nickname\":\"张三\",\"sign\":\"收票\"}")),
				new User(new JSONObject("{\"uid\":\"2\"}")));
		MainSearchAdapter adapter = new MainSearchAdapter(mContext, users);
		View row = adapter.getView(0, null, null);
		// The row built for the first user is passed back as convertView for the second, so the
		// adapter must clear both fields rather than keep the first user's texts.
		adapter.getView(1, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.text_gruop)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.text_gruop_desc)).getText().toString());
	}

	@Test
	public void groupSendGoesToCheckedFriends() throws Exception {
		makeFriends();
		MainActivity main = friendsTab();
		// right_text turns on select mode and next sends to the ticked friends; with none ticked,
		// next only shows a notice.
		main.findViewById(R.id.right_text).performClick();
		main.findViewById(R.id.next).performClick();
		assertEquals("请先选择用户", ShadowToast.getTextOfLatestToast());
		ExpandableListAdapter groups = ((ExpandableListView) main.findViewById(R.id.listview)).getExpandableListAdapter();
		// Ticks the friend's box in group 1, "同事".
		groups.getChildView(1, 0, true, null, null).findViewById(R.id.select_checkbox).performClick();
		main.findViewById(R.id.next).performClick();
		Intent intent = started(main, ChatMainActivity.class);
		// The session handed to the chat names the ticked friend as its peer.
		TCSession session = (TCSession) intent.getSerializableExtra("session");
		assertEquals(mFriend.uid, session.getFromId());
		ChatMainActivity chat = setup(ChatMainActivity.class, intent).get();
		assertEquals("群发消息", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// a group send is not kept as a session
		assertNull(TCChatManager.getInstance().getSessionByID(mFriend.uid, 100));
	}

	@Test
	public void manageFriendGroups() throws Exception {
		makeFriends();
		MainActivity main = friendsTab();
		// create_group opens the group manager, whose list starts with the default group and "同事".
		main.findViewById(R.id.create_group).performClick();
		ManagementGroupActivity manage = setup(ManagementGroupActivity.class,
				started(main, ManagementGroupActivity.class)).get();
		ListView list = ((MyPullToRefreshListView) manage.findViewById(R.id.container)).getList();
		waitFor(() -> list.getCount() == 2);

		manage.findViewById(R.id.right_btn).performClick();
		// Confirming the add dialog with an empty name is refused with a notice.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		manage.findViewById(R.id.right_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.reason_edit)).setText("同学");
		add.findViewById(R.id.yes).performClick();
		waitFor(() -> list.getCount() == 3);
		ExpandableListView friends = (ExpandableListView) main.findViewById(R.id.listview);
		// The friends tab in main also reaches three groups, so a change made in the manager
		// reaches it.
		waitFor(() -> friends.getExpandableListAdapter().getGroupCount() == 3);

		// "同事" holds the friend; deleting it moves him back to "我的好友"
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 of the manager is "同事", the group that holds the friend.
		assertEquals("同事", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
		row.findViewById(R.id.del_btn).performClick();
		waitFor(() -> list.getCount() == 2);
		waitFor(() -> friends.getExpandableListAdapter().getChildrenCount(0) == 1);
	}

	@Test
	public void failedGroupChangesCloseTheProgress() throws Exception {
		makeFriends();
		// Opened directly; its list loads before the server is stopped, so only the add and the
		// delete fail.
		ManagementGroupActivity manage = setup(ManagementGroupActivity.class, null).get();
		ListView list = ((MyPullToRefreshListView) manage.findViewById(R.id.container)).getList();
		waitFor(() -> list.getCount() == 2);
		mServer.stop();
		manage.findViewById(R.id.right_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.reason_edit)).setText("同学");
		add.findViewById(R.id.yes).performClick();
		waitFor(() -> TIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, every dialog must be gone, both the add dialog and any progress shown
		// for the request.
		assertNoDialogShowing();
		// Clears the toast so the next wait needs a fresh timeout notice from the delete, not the
		// one left by the add.
		ShadowToast.reset();
		list.getAdapter().getView(1, null, list).findViewById(R.id.del_btn).performClick();
		waitFor(() -> TIMEOUT.equals(ShadowToast.getTextOfLatestToast()));
		assertNoDialogShowing();
	}

	@Test
	public void searchUsersAndOpenOne() throws Exception {
		User other = loginAs("13800000002");
		loginAs("13800000001");
		MainActivity main = friendsTab();
		// the friends tab's own title (the home tab has one too)
		((View) main.findViewById(R.id.listview).getParent()).findViewById(R.id.right_btn).performClick();
		SearchUserActivity search = setup(SearchUserActivity.class,
				started(main, SearchUserActivity.class)).get();
		// An empty search is refused before any request.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入昵称或手机号", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.name)).setText("13800000002");
		search.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// the found user and the footer
		waitFor(() -> list.getCount() == 2);
		// Item 0 is the found user, not the footer.
		shadowOf(list).performItemClick(0);
		assertEquals(other.uid, started(search, UserInfoActivity.class).getStringExtra("fuid"));
		// the way on to the chat group search
		search.findViewById(R.id.right_text_btn).performClick();
		started(search, SearchGroupActivity.class);
	}

	@Test
	public void friendsLoopShowsFriendsMoments() throws Exception {
		makeFriends();
		loginAs("13800000002");
		// The friend posts a share; the first account then logs in to read it.
		Common.getThinkchatInfo().addShare(null, "今天收了一张银票", null, null, null, null);
		loginAs("13800000001");
		MainActivity main = setup(MainActivity.class, null).get();
		((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
		main.findViewById(R.id.friend_circle_layout).performClick();
		FriensLoopActivity loop = setup(FriensLoopActivity.class,
				started(main, FriensLoopActivity.class)).get();
		ListView list = (ListView) loop.findViewById(R.id.listview);
		// Two rows, with the friend's share first.
		waitFor(() -> list.getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("今天收了一张银票", ((TextView) row.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void openChatFromUser() throws Exception {
		makeFriends();
		Intent intent = new Intent(mContext, UserInfoActivity.class).putExtra("fuid", mFriend.uid);
		UserInfoActivity info = setup(UserInfoActivity.class, intent).get();
		waitFor(() -> info.findViewById(R.id.sendbtn).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.sendbtn).performClick();
		ChatMainActivity chat = setup(ChatMainActivity.class,
				started(info, ChatMainActivity.class)).get();
		assertEquals("13800000002", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// A chat opened from a profile is kept as a session, unlike the group send above.
		assertNotNull(TCChatManager.getInstance().getSessionByID(mFriend.uid, 100));
	}

	@Test
	public void openChatFromTicket() throws Exception {
		User seller = loginAs("13800000002");
		Common.getThinkchatInfo().publishSellTicket("", "1", "1", "1", "", "", "100", "", "13800000002", "3.5", "", "90");
		loginAs("13800000001");
		SubIndexActivity.mType = 1;
		BuyTicket ticket = Common.getThinkchatInfo().getBuyTicketList(null, null, null, null, null, null, null, 1).mBuyTicketList.get(0);
		Intent intent = new Intent(mContext, SellTicketDetailActivity.class).putExtra("mBuyTicket", ticket)
				.putExtra("ticketType", SellTicketDetailActivity.BUY_TICKET_DETAIL);
		SellTicketDetailActivity detail = setup(SellTicketDetailActivity.class, intent).get();
		detail.findViewById(R.id.chat_layout).performClick();
		// Pressing chat closes the detail screen and starts a chat with the seller, titled with
		// the seller's phone.
		waitFor(() -> detail.isFinishing());
		ChatMainActivity chat = setup(ChatMainActivity.class,
				started(detail, ChatMainActivity.class)).get();
		assertEquals("13800000002", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertNotNull(TCChatManager.getInstance().getSessionByID(seller.uid, 100));
	}

	@Test
	public void wechatShareCallbackTellsTheApp() throws Exception {
		WXEntryActivity entry = setup(WXEntryActivity.class, null).get();
		// The response is built by hand and passed to onResp as the share SDK would pass it.
		BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		entry.onResp(resp);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The first broadcast the application sent in this test.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.briratro.intent.action.SHARE_SUCCESS", sent.getAction());
		// A successful share finishes the entry screen; onResp is still called on it a second time
		// to check the cancel text.
		assertTrue(entry.isFinishing());
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * ShadowDialog lists every dialog ever shown, dismissed ones included, so each one must now
	 * report that it is not showing.
	 */
	private static void assertNoDialogShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	/**
	 * Takes the next started intent off the queue, so calling it twice for one launch fails on the
	 * second call.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
