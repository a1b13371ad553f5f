/*
 * Drives the trading screens through Robolectric, using the client reached by
 * Common.getThinkchatInfo(). Each publish test opens a list screen by its "pos" extra and checks
 * that it has no rows. It then opens a publish form from that list's menu, checks that an
 * incomplete submit is refused with a toast, fills the form and submits. Last, it checks the new
 * row in the same ListView it held before publishing, so the list must pick up the entry on its
 * own. ThinkchatInfo.SERVER is static state shared with the rest of the run: the tests that point
 * it at a dead port call setServer() before their next request. The detail tests cover favourites,
 * dialling, the image screen, completing a trade, and detail screens opened without their extra.
 */
package com.briratro;

import static com.briratro.TradingListTest.list;
import static com.briratro.TradingListTest.open;
import static com.briratro.TradingListTest.pickDialogItem;
import static com.briratro.TradingListTest.row;
import static com.briratro.TradingListTest.rows;
import static com.briratro.TradingListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.BuyTicket;
import com.briratro.entity.SwitchNote;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatInfo;
import com.briratro.treeview.TreeElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/** Publishing from the lists' menu, each seen in its list; the ticket detail screen. */
public class TradingPublishTest extends ServerTestBase {

	@Test
	public void publishSellTicketWithPhotoAndRegion() throws Exception {
		loginAs("13800000003");
		SubIndexActivity sub = open(new Intent().putExtra("pos", 1));
		ListView list = list(sub);
		// The list must start empty, so that the later count of one row is the entry published
		// here.
		waitFor(() -> rows(list) == 0);
		// The menu index must match the screen, as in the other tests: index 2 from list pos 1
		// gives the sell form, and index 1 from pos 0 gives the buy form.
		PublishBuySellTicketActivity pub = fromMenu(sub, 2, PublishBuySellTicketActivity.class);
		// An empty sell form is refused first for the missing photo, so the photo is the first
		// field it checks.
		pub.findViewById(R.id.right_btn).performClick();
		assertEquals("请上传票据照片", ShadowToast.getTextOfLatestToast());

		// The photo row opens a chooser dialog, and its gallery button starts an activity for a
		// result. Passing back a file Uri for that request is what fills the preview ImageView.
		pub.findViewById(R.id.ticket_photo_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		assertNotNull(((ImageView) pub.findViewById(R.id.ticket_photo)).getDrawable());
		pub.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(0);
		pub.findViewById(R.id.tax_type).performClick();
		pickDialogItem(1);
		type(pub, R.id.tax_name, "招商银行");
		pub.findViewById(R.id.arrive_time).performClick();
		// The due date is set thirty days from today, and left_time is worked out from it. For
		// example, today plus 30 days shows "30", and the published row later reads "30天到期".
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 30);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date dialog's callback run before left_time is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30", text(pub.getWindow().getDecorView(), R.id.left_time));
		type(pub, R.id.ticket_count, "150");
		pickRegion(pub);
		pub.findViewById(R.id.right_btn).performClick();
		// The form finishes only after a successful publish, and only then is the success toast
		// checked.
		waitFor(() -> pub.isFinishing());
		assertEquals("发布卖票成功", ShadowToast.getTextOfLatestToast());

		waitFor(() -> rows(list) == 1);
		// Position 1 holds the single published entry, here and in the other list checks.
		View row = row(list, 1);
		assertEquals("招商银行", text(row, R.id.tax_name));
		assertEquals("深圳", text(row, R.id.city));
		assertEquals("30天到期", text(row, R.id.days));
	}

	@Test
	public void publishBuyTicket() throws Exception {
		loginAs("13800000003");
		SubIndexActivity sub = open(new Intent().putExtra("pos", 0));
		ListView list = list(sub);
		waitFor(() -> rows(list) == 0);
		PublishBuySellTicketActivity pub = fromMenu(sub, 1, PublishBuySellTicketActivity.class);
		// The buy form has no photo, so its first refusal is about the ticket attribute.
		pub.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择票据属性", ShadowToast.getTextOfLatestToast());
		pub.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(1);
		pub.findViewById(R.id.tax_type).performClick();
		pickDialogItem(0);
		// The buy form takes the remaining days typed in, where the sell form works them out from
		// a date.
		type(pub, R.id.left_time, "90");
		type(pub, R.id.ticket_count, "200");
		type(pub, R.id.ticket_rate, "3.2");
		pickRegion(pub);
		// a double tap publishes once
		pub.findViewById(R.id.right_btn).performClick();
		pub.findViewById(R.id.right_btn).performClick();
		waitFor(() -> pub.isFinishing());
		assertEquals("发布求购成功", ShadowToast.getTextOfLatestToast());

		waitFor(() -> rows(list) == 1);
		// The list adds the units: "200" typed shows as "200万", and "3.2" shows as "3.2‰".
		assertEquals("200万", text(row(list, 1), R.id.price));
		assertEquals("3.2‰", text(row(list, 1), R.id.rate));
		// This asks the server rather than the ListView, so it proves that the double tap stored
		// one ticket.
		assertEquals(1, Common.getThinkchatInfo().getBuyTicketList("", "", "", "", "", "", "", 1).mBuyTicketList.size());
	}

	@Test
	public void publishOrgPrice() throws Exception {
		loginAs("13800000003");
		SubIndexActivity sub = open(new Intent().putExtra("pos", 2));
		ListView list = list(sub);
		waitFor(() -> rows(list) == 0);
		PublishOrgPriceActivity pub = fromMenu(sub, 3, PublishOrgPriceActivity.class);
		pub.findViewById(R.id.right_btn).performClick();
		// The org-price form's first refusal is about the single face value.
		assertEquals("请输入单张票面", ShadowToast.getTextOfLatestToast());
		pub.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(0);
		type(pub, R.id.ticket_rate, "100");
		type(pub, R.id.guogu, "3.1");
		type(pub, R.id.dashang, "3.3");
		type(pub, R.id.xiaoshang, "3.5");
		type(pub, R.id.qita, "3.9");
		type(pub, R.id.left_time, "180");
		type(pub, R.id.org, "丙机构");
		pub.findViewById(R.id.right_btn).performClick();
		waitFor(() -> pub.isFinishing());
		assertEquals("发布组织价成功", ShadowToast.getTextOfLatestToast());

		waitFor(() -> rows(list) == 1);
		assertEquals("丙机构", text(row(list, 1), R.id.orgnization));
		assertEquals("国股:3.1‰", text(row(list, 1), R.id.guogu));
	}

	@Test
	public void publishSwitchNoteAndBuyBack() throws Exception {
		loginAs("13800000003");
		SubIndexActivity switches = open(new Intent().putExtra("pos", 3));
		ListView switchList = list(switches);
		waitFor(() -> rows(switchList) == 0);
		PublishSwitchBuybackActivity pub = fromMenu(switches, 4, PublishSwitchBuybackActivity.class);
		pub.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择方向", ShadowToast.getTextOfLatestToast());
		// The switch form is filled except for the org. The rate is given, so this attempt fails
		// only on the network.
		fillNote(pub, "2.8");
		type(pub, R.id.org, "甲机构");
		// a request that fails on the network leaves the form to be sent again
		ThinkchatInfo.SERVER = "http://127.0.0.1:1/index.php/";
		pub.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// setServer() puts back the working address, and this test's next tap and the later tests
		// depend on it.
		Common.getThinkchatInfo().setServer();
		pub.findViewById(R.id.right_btn).performClick();
		waitFor(() -> pub.isFinishing());
		assertEquals("发布转帖成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(switchList) == 1);
		assertEquals("买入", text(row(switchList, 1), R.id.action));
		// The org is checked on the SwitchNote item itself, because the row's view does not show
		// it.
		assertEquals("甲机构", ((SwitchNote) switchList.getItemAtPosition(1)).companyName);

		SubIndexActivity buyBacks = open(new Intent().putExtra("pos", 4));
		ListView buyBackList = list(buyBacks);
		waitFor(() -> rows(buyBackList) == 0);
		PublishSwitchBuybackActivity back = fromMenu(buyBacks, 5, PublishSwitchBuybackActivity.class);
		// An empty rate with every other field filled isolates the annual-rate check of the
		// buyback form.
		fillNote(back, "");
		back.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入年利率", ShadowToast.getTextOfLatestToast());
		type(back, R.id.rate, "2.6");
		back.findViewById(R.id.right_btn).performClick();
		waitFor(() -> back.isFinishing());
		assertEquals("发布回购成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(buyBackList) == 1);
		// The same direction choice, index 0, reads "买入" on the switch list but "正回购" on the
		// buyback list.
		assertEquals("正回购", text(row(buyBackList, 1), R.id.action));
	}

	@Test
	public void sellTicketDetailFavouriteDialImageAndCompleteTrade() throws Exception {
		loginAs("13800000004");
		// The ticket is published directly through the client, so no form is needed. Its arrival
		// time is epoch seconds sixty days ahead: now/1000 + 86400*60. Because the viewer is also
		// the publisher, the detail screen's right button offers to complete the trade.
		assertEquals(0, Common.getThinkchatInfo().publishSellTicket(photo().getPath(), "0", "0", "1", "工商银行",
				"101", "120", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * 60), "13800000004", "", "",
				"60").code);
		SubIndexActivity sub = open(new Intent().putExtra("pos", 1));
		ListView list = list(sub);
		waitFor(() -> rows(list) == 1);
		// Tapping position 1 opens the detail screen for the one ticket.
		shadowOf(list).performItemClick(1);
		SellTicketDetailActivity detail = start(sub, SellTicketDetailActivity.class);
		assertEquals("完成交易", text(detail.getWindow().getDecorView(), R.id.right_text_btn));

		detail.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The collect flag of the list's own BuyTicket follows each toggle, so the list shows the
		// change without a reload.
		assertEquals(1, ((BuyTicket) list.getItemAtPosition(1)).collect);
		detail.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((BuyTicket) list.getItemAtPosition(1)).collect);

		detail.findViewById(R.id.dial_layout).performClick();
		// Dialling uses ACTION_DIAL with the phone number given when the ticket was published.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000004", dial.getDataString());

		detail.findViewById(R.id.ticket_photo_image).performClick();
		ShowImageActivity image = start(detail, ShowImageActivity.class);
		ImageView imageView = (ImageView) image.findViewById(R.id.imageview);
		// The image screen fills its ImageView some time after it starts, so the test waits for a
		// drawable.
		waitFor(() -> imageView.getDrawable() != null);

		// offline, then a failed request: each is told and the dialog goes
		ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored after the offline attempt.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		detail.findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		ThinkchatInfo.SERVER = "http://127.0.0.1:1/index.php/";
		detail.findViewById(R.id.right_text_btn).performClick();
		waitFor(() -> "连接超时，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Common.getThinkchatInfo().setServer();
		detail.findViewById(R.id.right_text_btn).performClick();
		// Only a successful request finishes the detail screen, and the list row then shows the
		// completed status.
		waitFor(() -> detail.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已完成", text(row(list, 1), R.id.status));
	}

	@Test
	public void detailScreensWithoutTheirExtraIgnoreTaps() throws Exception {
		loginAs("13800000003");
		for (Class<? extends Activity> cls : Arrays.asList(OrgPriceDetailActivity.class,
				SwitchBuybackDetailActivity.class)) {
			Activity detail = setup(cls, new Intent(mContext, cls)).get();
			detail.findViewById(R.id.dial_layout).performClick();
			detail.findViewById(R.id.chat_layout).performClick();
			detail.findViewById(R.id.collect_layout).performClick();
			// Idling runs any work the taps posted before the test checks that nothing was
			// started.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(detail).getNextStartedActivity());
			assertFalse(detail.isFinishing());
		}
	}

	/** Opens an entry of the list's "more" menu. */
	private static <T extends Activity> T fromMenu(SubIndexActivity sub, int item, Class<T> cls) throws Exception {
		// The list's right button opens the menu dialog, and pickDialogItem picks the entry at
		// that index. start then returns the activity of the given class that sub launched.
		sub.findViewById(R.id.right_btn).performClick();
		pickDialogItem(item);
		return start(sub, cls);
	}

	/**
	 * Direction and type both take index 0, and the term and amount are fixed. Passing "" as the
	 * rate leaves that field empty, for the buyback rate check.
	 */
	private static void fillNote(PublishSwitchBuybackActivity pub, String rate) {
		pub.findViewById(R.id.dir).performClick();
		pickDialogItem(0);
		pub.findViewById(R.id.type).performClick();
		pickDialogItem(0);
		type(pub, R.id.left_time, "60");
		type(pub, R.id.ticket_count, "1000");
		type(pub, R.id.rate, rate);
	}

	/** Picks 广东 深圳 in TreeViewActivity from the screen's region row. */
	private static void pickRegion(Activity from) throws Exception {
		// The region row starts TreeViewActivity for a result. The test builds that activity from
		// the same intent, taps the province and then the city, and passes the tree's result code
		// and intent back to the caller.
		from.findViewById(R.id.regin).performClick();
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		TreeViewActivity tree = setup(TreeViewActivity.class, request).get();
		ListView cities = (ListView) tree.findViewById(R.id.service_treeview);
		waitFor(() -> cities.getAdapter() != null);
		// Each position is looked up just before its tap, so the search sees the rows as they are
		// at that moment.
		shadowOf(cities).performItemClick(position(cities, "广东"));
		shadowOf(cities).performItemClick(position(cities, "深圳"));
		ShadowActivity result = shadowOf(tree);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, result.getResultIntent());
		assertEquals("深圳", text(from.getWindow().getDecorView(), R.id.regin));
	}

	/**
	 * This is a linear search over the adapter by TreeElement title. A missing title throws an
	 * AssertionError that names it.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TreeElement) list.getAdapter().getItem(i)).getTitle().equals(title))
				return i;
		throw new AssertionError(title);
	}

	/**
	 * The text is set directly on the EditText, with no key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private File photo() throws Exception {
		// Each call overwrites the same cache file with a 1600x1200 bitmap saved as JPEG at
		// quality 90.
		File file = new File(mContext.getCacheDir(), "ticket.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
