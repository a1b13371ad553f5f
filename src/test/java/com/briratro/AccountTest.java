/*
 * Drives the account screens under Robolectric against the local StubServer, then checks both the
 * UI and the user record mServer holds. Most tests log in as PHONE through profileTab. Screens are
 * reached by clicking a view and turning the next started intent into a live activity with open
 * and started; waitFor covers replies that arrive off the main looper. Child screens return
 * results only when the test hands them back with receiveResult, because no real activity stack
 * runs. Some tests change ThinkchatInfo.SERVER or the active network partway through, so the order
 * of those swaps decides which path each later step takes.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatInfo;
import com.briratro.widget.MyPullToRefreshListView;
import com.briratro.widget.MyPullToRefreshTreeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

/** Account jobs from the profile tab: profile, identification, phone, a user's card, servers, recharge, logout. */
public class AccountTest extends ServerTestBase {

	/**
	 * Until the nickname is changed, both the profile name and the nickname editor show this
	 * number.
	 */
	private static final String PHONE = "13700000001";

	/**
	 * Runs before each test so code that checks the external storage state sees it as mounted.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Saving with no avatar is refused first. After a picked photo, a nickname returned from
	 * InputContentActivity and a city result, the save closes the editor and the server stores all
	 * three.
	 */
	@Test
	public void editProfileAvatarNicknameAndCity() throws Exception {
		MainActivity main = profileTab();
		UserInfoActivity info = open(main, R.id.profilelayout);
		waitFor(() -> PHONE.equals(text(info, R.id.username)));
		EditProfileActivity edit = open(info, R.id.right_btn);
		setText(edit, R.id.company_name, "票据公司");
		edit.findViewById(R.id.right_btn).performClick();
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());

		pickPhoto(edit, R.id.headerlayout);
		edit.findViewById(R.id.nicknamelayout).performClick();
		// The nickname editor is started for a result; its code and intent only reach edit through
		// the receiveResult call below.
		Intent ask = shadowOf(edit).getNextStartedActivity();
		InputContentActivity input = setup(InputContentActivity.class, ask).get();
		assertEquals(PHONE, text(input, R.id.content));
		setText(input, R.id.content, "票友");
		input.findViewById(R.id.right_btn).performClick();
		shadowOf(edit).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		edit.findViewById(R.id.region).performClick();
		// the city picker answers as TreeViewActivity does
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("provice", "上海").putExtra("city", "上海").putExtra("cityid", "201"));
		// The second save runs with avatar, nickname and city all set, so it is expected to pass
		// validation.
		edit.findViewById(R.id.right_btn).performClick();

		waitFor(() -> edit.isFinishing());
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		// Reads the record mServer stored rather than the UI, proving the request reached the
		// server.
		StubServer.User saved = mServer.user(Common.getUid(mContext));
		assertEquals("票友", saved.nickname);
		assertEquals("上海", saved.city);
		// A loopback URL shows the picked image was uploaded, instead of the local content uri
		// being kept.
		assertTrue(saved.headsmall.startsWith("http://127.0.0.1"));
		// info stayed open behind the editor and must refresh itself to the new name.
		waitFor(() -> "票友".equals(text(info, R.id.username)));
	}

	/**
	 * The two ID numbers differ only in the final check character: the form rejects the one ending
	 * in 1 and accepts the one ending in X. After the submit, the input form and save button hide
	 * and the state view shows.
	 */
	@Test
	public void submitIdentificationWithPhotosThenReadItsState() throws Exception {
		MainActivity main = profileTab();
		IdentificaionActivity form = open(main, R.id.identificationlayout);
		// Waiting for the form to appear means the first state query has answered, so typing won't
		// be overwritten.
		waitFor(() -> form.findViewById(R.id.identification_layout).getVisibility() == View.VISIBLE);
		setText(form, R.id.contact_name, "张三");
		setText(form, R.id.contact_phone, "13700000009");
		setText(form, R.id.idcard, "110105194912310021");
		pickPhoto(form, R.id.idcard_front_layout);
		pickPhoto(form, R.id.idcard_back_layout);
		form.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入有效的身份证号码", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.idcard, "11010519491231002X");
		form.findViewById(R.id.right_btn).performClick();
		waitFor(() -> form.findViewById(R.id.identification_state_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.identification_layout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.right_btn).getVisibility());

		// A new screen opened after the submit must read the submitted state back from the server,
		// not from form.
		IdentificaionActivity again = open(main, R.id.identificationlayout);
		waitFor(() -> again.findViewById(R.id.identification_state_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.right_btn).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.identification_layout).getVisibility());
	}

	/**
	 * A submit before any code is requested fails with a wrong-code toast. Requesting a code
	 * leaves the field unchanged, so the test types in the code mServer recorded for the new
	 * number.
	 */
	@Test
	public void changePhoneWithSmsCode() throws Exception {
		MainActivity main = profileTab();
		ExchangePhoneActivity change = open(main, R.id.change_phone_layout);
		setText(change, R.id.phone, "13700000002");
		setText(change, R.id.verify_code, "0000");
		change.findViewById(R.id.submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		change.findViewById(R.id.getcodebtn).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// the code comes by SMS only
		assertEquals("0000", text(change, R.id.verify_code));
		setText(change, R.id.verify_code, mServer.sentCode("13700000002"));
		change.findViewById(R.id.submit).performClick();
		waitFor(() -> change.isFinishing());
		// Checks the phone stored on the server, not just that the screen closed.
		assertEquals("13700000002", mServer.user(Common.getUid(mContext)).phone);
	}

	/**
	 * Two kinds of failure must dismiss the loading dialog and leave the picker usable: an error
	 * answer from the API and an offline refresh. A timeout follows, and a final refresh then
	 * fills the city list.
	 */
	@Test
	public void cityPickerFailuresCloseTheDialogAndLetALaterRefreshLoad() throws Exception {
		// Nulled so the picker has no list to reuse and must request one.
		ThinkchatApp.countryList = null;
		// Under this path the server answers an error, and the screen shows the message that came
		// back.
		ThinkchatInfo.SERVER = mServer.appUrl() + "gone/";
		setup(TreeViewActivity.class, null);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("没有这个接口"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the failed answer is kept; start over offline
		ThinkchatApp.countryList = null;
		// The active network is saved so it can be restored; setting it to null makes the app see
		// itself as offline.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TreeViewActivity tree = setup(TreeViewActivity.class, null).get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MyPullToRefreshTreeView container = (MyPullToRefreshTreeView) tree.findViewById(R.id.container);
		// Refresh while offline; idle runs whatever the click posted on the main looper.
		container.clickrefresh();
		idle();
		// online, but nobody answers
		shadowOf(cm).setActiveNetworkInfo(online);
		// Nothing is expected to answer on this address, so the failure must surface as
		// R.string.timeout and not as a server message.
		ThinkchatInfo.SERVER = "http://127.0.0.1:1/index.php/";
		container.clickrefresh();
		waitFor(() -> mContext.getString(R.string.timeout).equals(ShadowToast.getTextOfLatestToast()));
		// With the real address back, a refresh after every failure above must still give the city
		// list an adapter.
		ThinkchatInfo.SERVER = mServer.appUrl();
		container.clickrefresh();
		ListView cities = (ListView) tree.findViewById(R.id.service_treeview);
		waitFor(() -> cities.getAdapter() != null);
	}

	/**
	 * A stranger's card offers apply. Once the other user accepts, a new card offers chat in the
	 * default group. Moving the friend to another group, reporting, and deleting through the
	 * card's menu sheet are then checked.
	 */
	@Test
	public void viewUserApplyMoveToGroupReportAndDelete() throws Exception {
		// other logs in first so its uid exists; loginAs leaves the last user, PHONE, as current.
		User other = loginAs("13700000003");
		User me = loginAs(PHONE);
		// Adds the friend group 同行 for the current user; it is the single row the move list later
		// shows.
		Common.getThinkchatInfo().addGroup("", "同行");
		Intent card = new Intent(mContext, UserInfoActivity.class).putExtra("fuid", other.uid);
		UserInfoActivity info = setup(UserInfoActivity.class, card).get();
		waitFor(() -> info.findViewById(R.id.applybtn).getVisibility() == View.VISIBLE);
		// A stranger's card shows the nickname, still the phone number, followed by the uid in
		// parentheses.
		assertEquals("13700000003(星星: " + other.uid + ")", text(info, R.id.username));
		info.findViewById(R.id.applybtn).performClick();
		waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Switches to the other user to accept through the API, then back; the test expects code
		// 0.
		loginAs("13700000003");
		assertEquals(0, Common.getThinkchatInfo().agreeFriend(me.uid).code);
		loginAs(PHONE);

		// A fresh card is needed because info was built before the friendship existed.
		UserInfoActivity friend = setup(UserInfoActivity.class, card).get();
		waitFor(() -> friend.findViewById(R.id.sendbtn).getVisibility() == View.VISIBLE);
		assertEquals("我的好友", text(friend, R.id.group));
		ManagementGroupActivity move = open(friend, R.id.group_layout);
		ListView groups = ((MyPullToRefreshListView) move.findViewById(R.id.container)).getList();
		waitFor(() -> groups.getCount() == 1);
		shadowOf(groups).performItemClick(0);
		waitFor(() -> "同行".equals(text(friend, R.id.group)));

		// The right button opens a sheet whose items reuse the camera and gallery ids; on this
		// card, camera starts the report screen.
		friend.findViewById(R.id.right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		FeedBackActivity report = started(friend);
		report.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
		setText(report, R.id.content, "发布虚假票据");
		report.findViewById(R.id.right_btn).performClick();
		waitFor(() -> report.isFinishing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		// On the same sheet, gallery deletes the friend. The card falls back to apply, and the
		// server no longer marks them as friends.
		friend.findViewById(R.id.right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		waitFor(() -> friend.findViewById(R.id.applybtn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friend.findViewById(R.id.sendbtn).getVisibility());
		assertEquals(0, Common.getThinkchatInfo().getUserDetail(other.uid).mUser.mIsFriend);
	}

	/**
	 * Adds a server that points at a second StubServer and selects it, then checks that the next
	 * request goes there.
	 */
	@Test
	public void listAddAndSwitchServers() throws Exception {
		StubServer second = StubServer.start(0);
		try {
			MainActivity main = profileTab();
			ServerActivity servers = open(open(main, R.id.settinglayout), R.id.servername);
			ListView list = (ListView) servers.findViewById(R.id.notify_list);
			// With two rows, index 1 opens the add form. After the add, the same index selects the
			// new server, as the mLogisticServer assert shows.
			assertEquals(2, list.getCount());
			shadowOf(list).performItemClick(1);
			AddServerActivity add = started(servers);
			setText(add, R.id.servername, "备用服务器");
			// Entered without its trailing slash; the assert below expects the stored address to
			// end with the slash of appUrl.
			setText(add, R.id.logistic_server, second.appUrl().substring(0, second.appUrl().length() - 1));
			setText(add, R.id.sdk_server, second.chatUrl());
			setText(add, R.id.im_server, "127.0.0.1");
			add.findViewById(R.id.addbtn).performClick();
			// Adding finishes on the main looper, so one idle is enough before checking
			// isFinishing.
			idle();
			assertTrue(add.isFinishing());
			assertEquals(3, list.getCount());

			shadowOf(list).performItemClick(1);
			assertEquals(second.appUrl(), Common.getCurrentServer(mContext).mLogisticServer);
			// the chosen server is asked now, and it knows nobody
			open(main, R.id.profilelayout);
			// The login prompt proves the profile request went to second, where PHONE has no
			// account.
			waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopped in finally so the extra server is shut down even when an assert fails.
			second.stop();
		}
	}

	/**
	 * The balance starts at ￥0. A 100 recharge ends with the server's unpaid answer, and the
	 * stored money must stay 0.
	 */
	@Test
	public void rechargeStopsAtTheUnpaidAnswer() throws Exception {
		MainActivity main = profileTab();
		BalanceActivity balance = open(main, R.id.balancelayout);
		assertEquals("￥0", text(balance, R.id.balance));
		RechargeActivity recharge = open(balance, R.id.recharge);
		setText(recharge, R.id.number, "100");
		recharge.findViewById(R.id.recharge).performClick();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", mServer.user(Common.getUid(mContext)).money);
	}

	/**
	 * Logging out finishes the settings screen, clears the saved login and starts LoginActivity,
	 * which the test reads from main's started intents.
	 */
	@Test
	public void logOutAsksForLoginAgain() throws Exception {
		MainActivity main = profileTab();
		SettingActivity setting = open(main, R.id.settinglayout);
		setting.findViewById(R.id.logoutbtn).performClick();
		idle();
		assertTrue(setting.isFinishing());
		assertNull(Common.getLoginResult(mContext));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in and opens the main screen's profile tab, where the account screens start. */
	private MainActivity profileTab() throws Exception {
		loginAs(PHONE);
		MainActivity main = setup(MainActivity.class, null).get();
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
		// Idling after the third tab's click lets the switch finish before callers look up profile
		// views.
		idle();
		return main;
	}

	/** Taps the view and brings up the screen it starts. */
	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		// The click must start an activity by the time idle returns; otherwise started gets no
		// intent and throws NullPointerException.
		from.findViewById(id).performClick();
		idle();
		return started(from);
	}

	/**
	 * Resolves the class from the intent's component name. A T that doesn't match fails with
	 * ClassCastException where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T started(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return setup(screen, intent).get();
	}

	/** Taps the photo row, picks the gallery in the sheet and answers with a picture. */
	private static void pickPhoto(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		// Encodes a real 400×300 PNG so the screen has an actual image to decode and upload.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The view id makes each photo row's uri unique, so the front and back ID photos in one
		// form each get their own stream.
		Uri picture = Uri.parse("content://media/external/images/media/" + id);
		// The supplier builds a new stream on each call, so the image can be read more than once.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture,
				() -> new ByteArrayInputStream(bytes.toByteArray()));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/**
	 * Throws ClassCastException if the id does not name an EditText.
	 */
	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Works for any TextView, EditText included, since EditText extends it.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs only tasks queued on the main looper; replies that arrive from other threads need
	 * waitFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

}
