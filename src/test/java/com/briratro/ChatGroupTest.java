/*
 * Exercises group screens and TCChatManager calls against the StubServer as several users,
 * switching the current user with loginAs between steps. SDK calls are bridged to the test thread
 * by sdk and searchGroups: each keeps the callback outcome in a one-slot array and polls it with
 * waitFor. An error reply becomes a failed assertion that carries the server's message. Group ids
 * are found by searching for the group's name, so each test uses a distinct name. Screens are
 * built from intents and checked through toasts and view visibility. Sheet items are pressed by
 * the camera and gallery ids they reuse.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatInfo;
import com.briratro.widget.MyPullToRefreshListView;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Chat group jobs through the screens: search, create, edit, join, exit, delete, settings, members, invite, chat. */
public class ChatGroupTest extends ServerTestBase {

	/**
	 * An empty name is refused. After a create, a search finds the group, its detail shows the
	 * name, and an edit from the detail renames it there.
	 */
	@Test
	public void createSearchOpenAndEditGroup() throws Exception {
		loginAs("13800000001");
		SearchGroupActivity search = setup(SearchGroupActivity.class, null).get();
		search.findViewById(R.id.right_btn).performClick();
		CreateGroupActivity create = start(search, CreateGroupActivity.class);
		create.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.group_name)).setText("票据交流群");
		create.findViewById(R.id.right_btn).performClick();
		waitFor(() -> create.isFinishing());
		assertEquals("创建群组成功", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.name)).setText("交流");
		search.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// The count includes a footer row after the results, so one matching group gives 2.
		waitFor(() -> list.getCount() == 2);
		shadowOf(list).performItemClick(0);
		GroupDetailActivity detail = start(search, GroupDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals("票据交流群", text(detail, R.id.group_name));

		// On the owner's detail, the right button opens the create screen in edit mode, filled
		// with the current name.
		detail.findViewById(R.id.right_btn).performClick();
		CreateGroupActivity edit = start(detail, CreateGroupActivity.class);
		assertEquals("票据交流群", text(edit, R.id.group_name));
		((EditText) edit.findViewById(R.id.group_name)).setText("票据交流二群");
		edit.findViewById(R.id.right_btn).performClick();
		// The detail must refresh after the edit screen finishes, not only when it is reopened.
		waitFor(() -> edit.isFinishing() && "票据交流二群".equals(text(detail, R.id.group_name)));
	}

	/**
	 * A member applies, the owner agrees through the SDK, and the member leaves through the detail
	 * sheet; the server must then report the group as not joined.
	 */
	@Test
	public void applyToJoinThenExit() throws Exception {
		// Logging in first gives member a uid; the owner is created second so it is current when
		// the group is made.
		User member = loginAs("13800000002");
		loginAs("13800000001");
		String gid = createGroup("申请测试群");
		loginAs("13800000002");
		GroupDetailActivity detail = openDetail(gid);
		assertEquals("申请加入", text(detail, R.id.applybtn));
		detail.findViewById(R.id.applybtn).performClick();
		waitFor(() -> "申请已发送，请等待群主同意".equals(ShadowToast.getTextOfLatestToast()));

		loginAs("13800000001");
		sdk(l -> TCChatManager.getInstance().agreeAddGroup(gid, member.uid, l));
		loginAs("13800000002");
		// Reopened because the earlier detail was built before the member joined.
		detail = openDetail(gid);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sendbtn).getVisibility());
		// For a member, applybtn opens the exit sheet and its gallery item confirms.
		detail.findViewById(R.id.applybtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		waitFor(() -> "退出群组成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("申请加入", text(detail, R.id.applybtn));
		assertEquals(0, groupOnServer(gid).getGroupIsJoin());
	}

	/**
	 * For the owner, applybtn leads to delete; a later name search must come back empty.
	 */
	@Test
	public void ownerDeletesGroup() throws Exception {
		loginAs("13800000001");
		String gid = createGroup("删除测试群");
		GroupDetailActivity detail = openDetail(gid);
		detail.findViewById(R.id.applybtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("删除群组成功", ShadowToast.getTextOfLatestToast());
		// searchGroups returns the SDK's list, which has no footer, so isEmpty means no match.
		assertTrue(searchGroups("删除测试群").isEmpty());
	}

	/**
	 * Toggling notifications on the detail must set the group's message flag to 0 on the server.
	 */
	@Test
	public void messageSettingTogglesOnServer() throws Exception {
		loginAs("13800000001");
		String gid = createGroup("通知测试群");
		GroupDetailActivity detail = openDetail(gid);
		detail.findViewById(R.id.notifylayout).performClick();
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, groupOnServer(gid).getGroupGetMsg());
	}

	/**
	 * After the owner agrees to an applicant, the detail shows two members. Kicking the member
	 * removes their row and drops the count to one.
	 */
	@Test
	public void ownerKicksMemberAndCountDrops() throws Exception {
		User member = loginAs("13800000002");
		loginAs("13800000001");
		String gid = createGroup("成员测试群");
		loginAs("13800000002");
		sdk(l -> TCChatManager.getInstance().applyAddGroup(gid, l));
		loginAs("13800000001");
		sdk(l -> TCChatManager.getInstance().agreeAddGroup(gid, member.uid, l));
		GroupDetailActivity detail = openDetail(gid);
		assertEquals("2人", text(detail, R.id.menber_count));
		detail.findViewById(R.id.menberlayout).performClick();
		MenberListActivity menbers = start(detail, MenberListActivity.class);
		ListView list = ((MyPullToRefreshListView) menbers.findViewById(R.id.container)).getList();
		waitFor(() -> list.getCount() == 2);
		// Row views are built straight from the adapter so their kick buttons can be inspected;
		// the owner's row hides its button.
		View ownerRow = list.getAdapter().getView(0, null, list);
		View memberRow = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, ownerRow.findViewById(R.id.kickBtn).getVisibility());
		memberRow.findViewById(R.id.kickBtn).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// The still-open detail must update its count once the kick succeeds.
		waitFor(() -> "1人".equals(text(detail, R.id.menber_count)));
	}

	/**
	 * The owner must be friends with the invitee first, so both sides of the friend request go
	 * through ThinkchatInfo.
	 */
	@Test
	public void ownerInvitesFriend() throws Exception {
		User friend = loginAs("13800000003");
		User owner = loginAs("13800000001");
		Common.getThinkchatInfo().applyFriend(friend.uid);
		loginAs("13800000003");
		Common.getThinkchatInfo().agreeFriend(owner.uid);
		loginAs("13800000001");
		String gid = createGroup("邀请测试群");
		GroupDetailActivity detail = openDetail(gid);
		detail.findViewById(R.id.invitelayout).performClick();
		InviteUserListActivity invite = start(detail, InviteUserListActivity.class);
		ExpandableListView list = (ExpandableListView) invite.findViewById(R.id.listview);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Child 0 of friend group 0 is the only friend, shown by nickname, which is still the
		// phone number.
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("13800000003", ((TextView) row.findViewById(R.id.text_gruop)).getText().toString());
		row.findViewById(R.id.invite_btn).performClick();
		waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The invited friend leaves the list, so the same person cannot be invited twice.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		loginAs("13800000003");
		// The invitee accepts through the SDK, and sdk asserts success, which shows the invite was
		// recorded on the server.
		sdk(l -> TCChatManager.getInstance().agreeInvite(gid, l));
	}

	/**
	 * Whether the friend list request gets an error reply or no reply at all, the invite screen
	 * must dismiss its progress dialog.
	 */
	@Test
	public void failedFriendLoadClosesTheInviteProgress() throws Exception {
		loginAs("13800000001");
		String gid = createGroup("失败测试群");
		// the app API answers an error, the chat API still works
		ThinkchatInfo.SERVER = mServer.appUrl() + "gone/";
		setup(InviteUserListActivity.class,
				new Intent(mContext, InviteUserListActivity.class).putExtra("groupid", gid));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("没有这个接口"));
		// The dialog checked is the most recent one, which is the progress dialog of the screen
		// just built.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the app API can't be reached at all
		ThinkchatInfo.SERVER = "http://127.0.0.1:1/";
		setup(InviteUserListActivity.class,
				new Intent(mContext, InviteUserListActivity.class).putExtra("groupid", gid));
		waitFor(() -> "连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The timeout message here differs from the error text the server sent back in the earlier
		// step.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * With the server down, the detail never loads its group. The three broadcasts must be handled
	 * anyway, and the detail must stay open.
	 */
	@Test
	public void detailTakesBroadcastsBeforeItsGroupLoads() throws Exception {
		loginAs("13800000001");
		mServer.stop();
		GroupDetailActivity detail = setup(GroupDetailActivity.class,
				new Intent(mContext, GroupDetailActivity.class).putExtra("groupid", "1")).get();
		waitFor(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
		// The kick broadcast carries this detail's own group id, yet it must not close the
		// unloaded screen.
		detail.sendBroadcast(new Intent(GroupDetailActivity.ACTION_UPDATE_MENBER_COUNT));
		detail.sendBroadcast(new Intent("com.cynora.thinchat.fragment.ACTION_KICK_GROUP").putExtra("groupid", "1"));
		detail.sendBroadcast(new Intent(GroupDetailActivity.ACTION_AGREE_ADD_GROUP).putExtra("id", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
	}

	/**
	 * After the server stops, tapping the load-more footer fails; the footer must show load-more
	 * again so the page can be retried.
	 */
	@Test
	public void failedLastPageCanBeLoadedAgain() throws Exception {
		loginAs("13800000001");
		// 21 groups overflow one page: the list then shows 20 results plus the footer at index 20.
		for (int i = 0; i < 21; i++)
			sdk(l -> TCChatManager.getInstance().createGroup("分页群", "", "", null, l));
		SearchGroupActivity search = setup(SearchGroupActivity.class, null).get();
		((EditText) search.findViewById(R.id.name)).setText("分页");
		search.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		waitFor(() -> list.getCount() == 21);
		mServer.stop();
		// Index 20 is the footer, so this tap asks for page two while no server is running.
		shadowOf(list).performItemClick(20);
		waitFor(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
		View footer = list.getAdapter().getView(20, null, list);
		assertEquals("加载更多", ((TextView) footer.findViewById(R.id.hometab_footer_text)).getText().toString());
	}

	/**
	 * Opening chat from the detail titles it with the group name and stores a type-200 session
	 * under the group id.
	 */
	@Test
	public void openChatFromGroupKeepsSession() throws Exception {
		loginAs("13800000001");
		String gid = createGroup("聊天测试群");
		GroupDetailActivity detail = openDetail(gid);
		detail.findViewById(R.id.sendbtn).performClick();
		ChatMainActivity chat = start(detail, ChatMainActivity.class);
		assertEquals("聊天测试群", text(chat, R.id.title));
		TCSession session = TCChatManager.getInstance().getSessionByID(gid, 200);
		assertNotNull(session);
		assertEquals("聊天测试群", session.getSessionName());
	}

	// ------------------------------------------------------------------ helpers

	/** Creates a group through the SDK as the logged-in user and returns its id. */
	private String createGroup(String name) throws Exception {
		sdk(l -> TCChatManager.getInstance().createGroup(name, "", "", null, l));
		// Takes the first search hit, which returns the right id only when the name is unique on
		// this server.
		return searchGroups(name).get(0).getGroupID();
	}

	private GroupDetailActivity openDetail(String gid) throws Exception {
		Intent intent = new Intent(mContext, GroupDetailActivity.class).putExtra("groupid", gid);
		GroupDetailActivity detail = setup(GroupDetailActivity.class, intent).get();
		// A visible scrollview means the group has loaded, so callers can read its views right
		// away.
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Searches with the id as the key and takes the first hit; tests read its join and message
	 * flags.
	 */
	private TCGroup groupOnServer(String gid) throws Exception {
		return searchGroups(gid).get(0);
	}

	/**
	 * The slot stays null until a callback stores something: an error stores its message String,
	 * and a page stores the List. The instanceof check tells the two apart. Only the paged
	 * doComplete stores a value, so any other completion leaves waitFor polling.
	 */
	@SuppressWarnings("unchecked")
	private List<TCGroup> searchGroups(String key) throws Exception {
		Object[] result = new Object[1];
		TCChatManager.getInstance().searchGroup(key, 1, new TCGroupListListener() {
			public void onProgress(int percent) {}
			public void onError(TCError error) { result[0] = error.errorMessage; }
			public void doComplete() {}
			public void doComplete(List list) {}
			public void doComplete(List list, TCPageInfo pageInfo) { result[0] = list; }
		});
		waitFor(() -> result[0] != null);
		if (!(result[0] instanceof List))
			fail((String) result[0]);
		return (List<TCGroup>) result[0];
	}

	/**
	 * Lets a test pass one TCChatManager call as a lambda that takes the bridging listener.
	 */
	interface SdkCall {
		void call(TCBaseListener listener);
	}

	/**
	 * doComplete stores an empty string, which differs from null while pending, so a non-empty
	 * error message fails the assert and appears in its report.
	 */
	private void sdk(SdkCall call) throws Exception {
		String[] result = new String[1];
		call.call(new TCBaseListener() {
			public void onProgress(int progress) {}
			public void onError(TCError error) { result[0] = error.errorMessage; }
			public void doComplete() { result[0] = ""; }
		});
		waitFor(() -> result[0] != null);
		assertEquals("", result[0]);
	}


	/**
	 * Assumes the id names a TextView or a subclass.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
