/*
 * Robolectric tests cover the followed-ticket list, paid and shared ticket additions, and the
 * court notice query, all against the stub server. Each test logs in first, then checks both the
 * screens and what ThinkchatInfo or the server now holds. wechatShareSucceeds plays the WeChat
 * callback that the free paths wait for, so it must be called only after a screen has started its
 * share. The package-private text and pickDate helpers are also imported by ToolsQueryTest.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.widget.MyPullToRefreshListView;
import com.briratro.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Warning tickets, notice query, add tickets (share / balance), through the screens on the stub server. */
public class ToolsTest extends ServerTestBase {

	@Test
	public void myTicketsListedSearchedAndDeleted() throws Exception {
		loginAs("13800000001");
		// Two numbers followed in one call, separated by a comma, give two rows.
		Common.getThinkchatInfo().followTicket("12345678,8765432187654321", false);
		MyTicketActivity list = setup(MyTicketActivity.class, null).get();
		ListView listView = ((MyPullToRefreshListView) list.findViewById(R.id.container)).getList();
		// the search header sits at position 0, newest ticket first
		waitFor(() -> listView.getCount() == 3);
		assertEquals("8765432187654321", rowText(listView, 1, R.id.ticket_num));

		// Tapping the search header opens a second MyTicketActivity for searching.
		shadowOf(listView).performItemClick(0);
		MyTicketActivity search = start(list, MyTicketActivity.class);
		ListView searchList = ((MyPullToRefreshListView) search.findViewById(R.id.container)).getList();
		search.findViewById(R.id.cancelbtn).performClick();
		assertEquals("请输入要搜索的票号关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.keyword)).setText("8");
		// The keyword 8 matches both numbers, while 8765 below matches only the 16-digit one.
		search.findViewById(R.id.cancelbtn).performClick();
		waitFor(() -> searchList.getCount() == 3);
		((EditText) search.findViewById(R.id.keyword)).setText("8765");
		search.findViewById(R.id.cancelbtn).performClick();
		waitFor(() -> searchList.getCount() == 2);

		// deleting in the search screen removes the row there and reloads the list screen
		row(searchList, 1).findViewById(R.id.deletebtn).performClick();
		// Both lists reload in the background, so both counts are polled together.
		waitFor(() -> searchList.getCount() == 1 && listView.getCount() == 2);
		assertEquals("12345678", rowText(listView, 1, R.id.ticket_num));
		// The server search shows that the deletion reached the server and not only the screen.
		assertEquals(0, Common.getThinkchatInfo().searchTicketList("8765", 1).mTicketNumList.size());

		// Tapping a row's content opens the notice query filled in with that row's number.
		row(listView, 1).findViewById(R.id.ll_content).performClick();
		NotificationActivity notice = start(list, NotificationActivity.class);
		assertEquals("12345678", text(notice, R.id.keyword));
	}

	@Test
	public void addTicketsPaidFromBalanceOrFreeAfterShare() throws Exception {
		User user = loginAs("13800000001");
		AddTicketActivity add = setup(AddTicketActivity.class, null).get();
		add.findViewById(R.id.add).performClick();
		// Opening the add form shows the paid option priced at 2.
		assertEquals("余额付费2元", text(add, R.id.radio2));
		((EditText) add.findViewById(R.id.edit1)).setText("1234567890123456");
		((EditText) add.findViewById(R.id.edit2)).setText("1234567");
		add.findViewById(R.id.radio2).performClick();
		// With the paid option chosen, the 7-digit second number fails the 8-or-16-digit rule even
		// though the first number passes.
		add.findViewById(R.id.add_btn).performClick();
		assertEquals("请输入8或16位有效的汇票票号", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edit2)).setText("11112222");
		add.findViewById(R.id.add_btn).performClick();
		waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is raised to 5 on the server, and logging in again refreshes the balance the
		// client holds.
		mServer.user(user.uid).money = "5";
		loginAs("13800000001");
		add.findViewById(R.id.add_btn).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// 5 minus the 2 charged leaves 3, both on the server and in the stored login result.
		assertEquals("3", mServer.user(user.uid).money);
		assertEquals("3", Common.getLoginResult(mContext).money);
		// Both numbers from the one submission were added.
		assertEquals(2, Common.getThinkchatInfo().getTicketList(1).mTicketNumList.size());

		// free: the share stand-in reports a failed share, nothing is added; a WeChat share adds it
		AddTicketActivity free = setup(AddTicketActivity.class, null).get();
		((EditText) free.findViewById(R.id.edit1)).setText("87654321");
		free.findViewById(R.id.add_btn).performClick();
		// With no WeChat callback, the share of the free option reports code -1 and nothing is
		// added.
		assertEquals("分享失败[-1] ", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Common.getThinkchatInfo().getTicketList(1).mTicketNumList.size());
		wechatShareSucceeds();
		waitFor(() -> free.isFinishing());
		assertEquals(3, Common.getThinkchatInfo().getTicketList(1).mTicketNumList.size());
		// The free addition leaves the balance at 3.
		assertEquals("3", mServer.user(user.uid).money);

		// a screen left after a failed share adds nothing on a later share
		ActivityController<AddTicketActivity> left = setup(AddTicketActivity.class, null);
		((EditText) left.get().findViewById(R.id.edit1)).setText("55556666");
		left.get().findViewById(R.id.add_btn).performClick();
		// When the callback arrives later, the destroyed screen's pending share must not add its
		// number.
		left.destroy();
		wechatShareSucceeds();
		assertEquals(3, Common.getThinkchatInfo().getTicketList(1).mTicketNumList.size());
	}

	@Test
	public void noticeQueriedByNumberAndFollowed() throws Exception {
		loginAs("13800000001");
		NotificationActivity query = setup(NotificationActivity.class, null).get();
		EditText keyword = (EditText) query.findViewById(R.id.keyword);
		// Nine digits fail the 8-or-16-digit check before any request is sent.
		keyword.setText("123456789");
		query.findViewById(R.id.search).performClick();
		assertEquals("请输入8或16位有效的汇票票号", ShadowToast.getTextOfLatestToast());

		keyword.setText("99998888");
		query.findViewById(R.id.search).performClick();
		ActivityController<NotificationResultActivity> none = setup(
				NotificationResultActivity.class, shadowOf(query).getNextStartedActivity());
		// A valid 8-digit number with no notice shows the empty tip and hides the result block.
		waitFor(() -> "没有找到查询结果".equals(text(none.get(), R.id.result_tip)));
		assertEquals(View.GONE, none.get().findViewById(R.id.result_layout).getVisibility());
		none.destroy(); // back to the query screen

		keyword.setText("1234567890123456");
		query.findViewById(R.id.search).performClick();
		NotificationResultActivity result = start(query, NotificationResultActivity.class);
		waitFor(() -> "北京市西城区人民法院".equals(text(result, R.id.fayuan)));
		assertEquals("当事人：某某贸易有限公司", text(result, R.id.dangshiren));
		result.findViewById(R.id.result_layout).performClick();
		BrowserLinkActivity browser = start(result, BrowserLinkActivity.class);
		assertEquals("公示催告详细", text(browser, R.id.title));
		// The detail URL is the app URL without /index.php/, followed by /page/court/ and the
		// number.
		assertEquals(mServer.appUrl().replace("/index.php/", "") + "/page/court/1234567890123456",
				shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

		// follow for free after a WeChat share
		result.findViewById(R.id.add).performClick();
		// Confirming the dialog starts the share, and the follow is submitted only after the
		// callback reports success.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		wechatShareSucceeds();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1234567890123456", Common.getThinkchatInfo().getTicketList(1).mTicketNumList.get(0).tno);

		// offline, the loading dialog closes with the network error
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		setup(NotificationResultActivity.class, new Intent().putExtra("number", "1234567890123456"));
		assertEquals(mContext.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** What WeChat's callback does after a share went through. */
	private void wechatShareSucceeds() throws Exception {
		// A fresh callback activity is created for each call, and only onResp is exercised.
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
		BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		wx.onResp(resp);
		// Idling runs what onResp posted to the main thread, so the caller sees its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		// Asks for a fresh view with no recycled view, so the row shows the adapter's current
		// data.
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}


	/**
	 * Package-private so that ToolsQueryTest can import it statically.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks a date in the date picker the screen just opened. */
	static void pickDate(Calendar date) {
		// Takes the latest dialog, so it must be called right after the click that opens the
		// picker; any other kind of dialog fails the cast.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, which is what DatePickerDialog expects.
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that anything the positive button's listener posted runs before the caller
		// checks the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
