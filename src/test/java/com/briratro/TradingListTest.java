/*
 * Robolectric tests drive SubIndexActivity's market lists and the filter, detail, collection and
 * publication screens against the stub server. Data is seeded first through ThinkchatInfo calls
 * made as the logged-in user. The helpers read lists the way the screens build them: rows leaves
 * out the header and footer, row and footer bind fresh views, and stopAtEnd plays the
 * scroll-to-end that triggers paging. Pages hold 20 entries, so counts of 20 and 21 tell page one
 * apart from page two.
 */
package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.adapter.BuyTicketAdapter;
import com.briratro.adapter.OrgPriceAdapter;
import com.briratro.adapter.SellTicketAdapter;
import com.briratro.adapter.SwitchNoteAdapter;
import com.briratro.entity.BuySellTicketList;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.OrganizationPrice;
import com.briratro.entity.SwitchNote;
import com.briratro.entity.VerifyCode;
import com.briratro.global.Common;
import com.briratro.widget.MyPullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;


/** Market lists in SubIndexActivity: load, page, refresh, filter; my collections and publications. */
public class TradingListTest extends ServerTestBase {

	@Test
	public void buyListLoadsPagesAndRefreshes() throws Exception {
		loginAs("13800000001");
		// 21 entries is one more than a page, so page 2 holds a single row.
		for (int i = 0; i < 21; i++)
			publishBuy("100");
		MainActivity main = setup(MainActivity.class, null).get();
		main.findViewById(R.id.buy_ticket_layout).performClick();
		SubIndexActivity sub = start(main, SubIndexActivity.class);
		ListView list = list(sub);
		waitFor(() -> rows(list) == 20);
		assertEquals("加载更多", text(footer(list), R.id.hometab_footer_text));

		// scrolled to the bottom, the list asks for page 2
		stopAtEnd(list, 1);
		waitFor(() -> rows(list) == 21);
		assertEquals("没有更多数据了", text(footer(list), R.id.hometab_footer_text));

		// a pull shows page 1 again, newest first
		publishBuy("888");
		((MyPullToRefreshListView) sub.findViewById(R.id.container)).clickrefresh();
		// 888万 at row 1, just under the header, shows that the newest entry leads page 1 after the
		// refresh.
		waitFor(() -> rows(list) == 20 && "888万".equals(text(row(list, 1), R.id.price)));
	}

	@Test
	public void filterNarrowsOrgPriceListAndRowOpensDetail() throws Exception {
		loginAs("13800000002");
		// Two organisation prices come from two users, and the attribute filter below keeps only
		// the one from 乙机构.
		Common.getThinkchatInfo().publishOrgPrice("1", "3.2", "3.4", "3.6", "4.0", "13800000002", "50", "", "90", "乙机构");
		loginAs("13800000001");
		Common.getThinkchatInfo().publishOrgPrice("0", "3.1", "3.3", "3.5", "3.9", "13800000001", "100", "", "180", "甲机构");
		MainActivity main = setup(MainActivity.class, null).get();
		main.findViewById(R.id.ticket_price_layout).performClick();
		SubIndexActivity sub = start(main, SubIndexActivity.class);
		ListView list = list(sub);
		waitFor(() -> rows(list) == 2);

		// The right button opens the menu sheet, and item 0 opens the filter.
		sub.findViewById(R.id.right_btn).performClick();
		pickDialogItem(0);
		BuyTicketFilterActivity filter = start(sub, BuyTicketFilterActivity.class);
		assertEquals("组织价筛选", text(filter.getWindow().getDecorView(), R.id.title));
		filter.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(2);
		assertEquals("电银", text(filter.getWindow().getDecorView(), R.id.ticket_attr));
		filter.findViewById(R.id.right_btn).performClick();
		// Confirming closes the filter and reloads the list with the filter applied, from two rows
		// to one.
		waitFor(() -> filter.isFinishing() && rows(list) == 1);
		assertEquals("乙机构", text(row(list, 1), R.id.orgnization));

		shadowOf(list).performItemClick(1);
		OrgPriceDetailActivity detail = start(sub, OrgPriceDetailActivity.class);
		assertEquals("乙机构", text(detail.getWindow().getDecorView(), R.id.name));
		assertEquals("3.2", text(detail.getWindow().getDecorView(), R.id.guogu));
		// Chatting finishes the detail screen and opens ChatMainActivity titled with the
		// publisher's phone number.
		detail.findViewById(R.id.chat_layout).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("13800000002", text(start(detail, ChatMainActivity.class).getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void myCollectionsAndPublicationsListTheUsersOwn() throws Exception {
		loginAs("13800000002");
		publishBuy("300");
		loginAs("13800000001");
		publishBuy("500");
		SubIndexActivity.mType = 1;
		BuySellTicketList all = Common.getThinkchatInfo().getBuyTicketList("", "", "", "", "", "", "", 1);
		// Index 1 is the other user's 300 entry, because the 500 entry was published later and
		// comes first.
		String others = all.mBuyTicketList.get(1).id;
		// Code 0 means the favourite was accepted.
		assertEquals(0, Common.getThinkchatInfo().addFavorite(others, "buy", "1").code);

		MainActivity main = setup(MainActivity.class, null).get();
		((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
		// Tab 2 holds the collection and publication entries; idling lets the tab switch finish
		// before they are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_collect_layout).performClick();
		SubIndexActivity collected = start(main, SubIndexActivity.class);
		// The screen first asks for a list kind, and item 0 picks the kind the entries were made
		// in.
		pickDialogItem(0);
		ListView collectedList = list(collected);
		waitFor(() -> rows(collectedList) == 1);
		assertEquals("300万", text(row(collectedList, 1), R.id.price));
		// The collection screen hides the right menu button.
		assertEquals(View.GONE, collected.findViewById(R.id.right_btn).getVisibility());

		main.findViewById(R.id.my_publish_layout).performClick();
		SubIndexActivity published = start(main, SubIndexActivity.class);
		pickDialogItem(0);
		ListView publishedList = list(published);
		waitFor(() -> rows(publishedList) == 1);
		// Only the logged-in user's own 500 entry appears.
		assertEquals("500万", text(row(publishedList, 1), R.id.price));
	}

	@Test
	public void filterIsKeptPerListAndAllCitiesClearsTheRegion() throws Exception {
		loginAs("13800000001");
		// The type extra keys the saved filter: a second screen with 73301 gets the choices back,
		// while one with 73302 starts at the defaults.
		Intent buyFilter = new Intent(mContext, BuyTicketFilterActivity.class).putExtra("type", 73301);
		BuyTicketFilterActivity filter = setup(BuyTicketFilterActivity.class, buyFilter).get();
		filter.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(2);
		filter.findViewById(R.id.regin).performClick();
		// The region picker is started for a result; the tree is built from that request, and its
		// result is handed back the way the platform would.
		Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
		TreeViewActivity tree = setup(TreeViewActivity.class, request).get();
		assertEquals(View.VISIBLE, tree.findViewById(R.id.city_all).getVisibility());
		tree.findViewById(R.id.city_all).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		shadowOf(filter).receiveResult(request, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
		assertEquals("不限城市", text(filter.getWindow().getDecorView(), R.id.regin));
		// Confirming saves the choices for this type.
		filter.findViewById(R.id.right_btn).performClick();

		BuyTicketFilterActivity again = setup(BuyTicketFilterActivity.class, buyFilter).get();
		assertEquals("电银", text(again.getWindow().getDecorView(), R.id.ticket_attr));
		assertEquals("不限城市", text(again.getWindow().getDecorView(), R.id.regin));
		BuyTicketFilterActivity sell = setup(BuyTicketFilterActivity.class,
				new Intent(mContext, BuyTicketFilterActivity.class).putExtra("type", 73302)).get();
		assertEquals("不限", text(sell.getWindow().getDecorView(), R.id.ticket_attr));
	}

	@Test
	public void userTypeGatesSwitchAndBuyBackLists() throws Exception {
		loginAs("13800000001");
		// One switch note is published by an ordinary user before the typed logins below.
		assertEquals(0, Common.getThinkchatInfo().publishSwitchBuyBack(1, "0", "1", "0", "1000", "13800000001", "2.8",
				"", "60", "甲机构").code);

		// a ticket manager sees the notes but opens none and may not publish one
		loginWithType("13800000005", "1");
		SubIndexActivity manager = open(new Intent().putExtra("pos", 3));
		ListView list = list(manager);
		waitFor(() -> rows(list) == 1);
		shadowOf(list).performItemClick(1);
		// A row tap starts no activity.
		assertNull(shadowOf(manager).getNextStartedActivity());
		manager.findViewById(R.id.right_btn).performClick();
		// Item 4 shows a toast instead of opening a publishing form.
		pickDialogItem(4);
		assertEquals("只有银行同业可以发布转帖", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manager).getNextStartedActivity());

		// an enterprise gets neither the list nor the menu
		loginWithType("13800000006", "2");
		SubIndexActivity enterprise = open(new Intent().putExtra("pos", 4));
		assertEquals(View.GONE, enterprise.findViewById(R.id.container).getVisibility());
		assertEquals(View.GONE, enterprise.findViewById(R.id.right_btn).getVisibility());
	}

	@Test
	public void noteListsLoadEachPageOnceAndAfterAFailedLoad() throws Exception {
		loginAs("13800000001");
		// Notes 1–21 are of kind 1 with prices 1–21, and notes 22–62 are of kind 2 with prices
		// 1–41, so switches span two pages and buy-backs span three.
		for (int i = 1; i <= 62; i++)
			assertEquals(0, Common.getThinkchatInfo().publishSwitchBuyBack(i <= 21 ? 1 : 2, "0", "1", "0",
					String.valueOf(i - (i <= 21 ? 0 : 21)), "13800000001", "2.8", "", "60", "甲机构").code);

		// resting at the end twice while page 2 loads asks for it once
		ListView switches = list(open(new Intent().putExtra("pos", 3)));
		waitFor(() -> rows(switches) == 20);
		// Two idle events while page 2 is loading must lead to one request, because a second
		// request would add rows.
		stopAtEnd(switches, 2);
		waitFor(() -> rows(switches) == 21 && "没有更多数据了".equals(text(footer(switches), R.id.hometab_footer_text)));
		// Waits out any second request, then runs what it posted, before counting again.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, rows(switches));

		// of three pages of buy-backs, after a failed load the next one asks for page 2, not page 1 again
		ListView buyBacks = list(open(new Intent().putExtra("pos", 4)));
		waitFor(() -> rows(buyBacks) == 20);
		// The next bond/repurchase request fails once.
		mServer.failOnce("bond/repurchase");
		stopAtEnd(buyBacks, 1);
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast())
				&& "加载更多".equals(text(footer(buyBacks), R.id.hometab_footer_text)));
		// Loading more after the failure must ask for page 2 again.
		stopAtEnd(buyBacks, 1);
		waitFor(() -> rows(buyBacks) == 40);
		// Row 21 is the first entry of page 2. With prices 1–41 it shows 21 from either end of the
		// list, while a repeated page 1 would put 1 or 41 there.
		assertEquals("21", text(row(buyBacks, 21), R.id.price));
	}

	@Test
	public void moreMenuWithNobodyLoggedInAsksForLogin() throws Exception {
		// Clearing the saved login result leaves nobody logged in.
		Common.saveLoginResult(mContext, null);
		SubIndexActivity sub = open(new Intent().putExtra("pos", 0));
		sub.findViewById(R.id.right_btn).performClick();
		pickDialogItem(3);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// With nobody logged in, item 3 ends in the logout broadcast, which is the last one sent.
		assertEquals("com.briratro.intent.action.ACTION_LOGIN_OUT", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void recycledRowsClearWhatTheNextEntryLacks() throws Exception {
		// A bare ListView serves as the parent, since the adapters are used directly without an
		// activity.
		ListView parent = new ListView(mContext);
		BuyTicket ticket = new BuyTicket();
		ticket._status = "1";
		// Every shown field is set on the first entry and none on the second, so a field that is
		// not rebound would still show 9.
		ticket.price = ticket.rate = ticket.days = ticket.city = ticket.taxType = "9";
		BuyTicket bare = new BuyTicket();
		bare._status = "1";
		List<BuyTicket> tickets = Arrays.asList(ticket, bare);
		View sell = rebind(new SellTicketAdapter(mContext, tickets), parent);
		for (int id : new int[] { R.id.price, R.id.city, R.id.days })
			assertEquals("", text(sell, id));
		View buy = rebind(new BuyTicketAdapter(mContext, tickets), parent);
		for (int id : new int[] { R.id.price, R.id.days, R.id.rate, R.id.city, R.id.type })
			assertEquals("", text(buy, id));

		SwitchNote note = new SwitchNote();
		note.rate = note.price = note.days = note.kind = note.attr = "9";
		View switchRow = rebind(new SwitchNoteAdapter(mContext, Arrays.asList(note, new SwitchNote())), parent);
		for (int id : new int[] { R.id.rate, R.id.price, R.id.days, R.id.type, R.id.attr })
			assertEquals("", text(switchRow, id));

		OrganizationPrice org = new OrganizationPrice();
		org.companyName = org.gg_r = org.ds_r = org.xs_r = org.qt_r = "9";
		// The first row also gets a creation time so that its date field is filled.
		org.createTime = 1700000000;
		View orgRow = rebind(new OrgPriceAdapter(mContext, Arrays.asList(org, new OrganizationPrice())), parent);
		for (int id : new int[] { R.id.orgnization, R.id.guogu, R.id.dash, R.id.xiaosh, R.id.qita, R.id.date })
			assertEquals("", text(orgRow, id));
	}

	/** Binds a row to the adapter's first entry, then the same view to its second, as a scroll does. */
	private static View rebind(BaseAdapter adapter, ViewGroup parent) {
		// The row made for entry 0 is passed back as the recycled view for entry 1, and the
		// adapter must reuse it.
		View row = adapter.getView(0, null, parent);
		assertEquals(row, adapter.getView(1, row, parent));
		return row;
	}

	/** Scrolls to the list's end and lets it come to rest there, times over. */
	static void stopAtEnd(ListView list, int times) {
		// The selection scrolls the last position, the footer, into view.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's scroll listener is a private AbsListView field read by reflection; calling it
		// directly plays a fling coming to rest at the end.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int i = 0; i < times; i++)
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void loginWithType(String phone, String type) throws Exception {
		// The token is cleared before asking for a code and registering.
		Common.setToken("");
		VerifyCode code = Common.getThinkchatInfo().getVerifyCode(phone);
		Common.getThinkchatInfo().register(phone, type, PASSWORD, PASSWORD, code.mVerifyCode);
		// The login result must report the type given at registration.
		assertEquals(Integer.parseInt(type), loginAs(phone).userType);
	}

	private void publishBuy(String price) throws Exception {
		// Code 0 means the server accepted the entry, which then shows in the buy list.
		assertEquals(0, Common.getThinkchatInfo().publishSellTicket("", "0", "1", "0", "", "101", price, "",
				"13800000001", "3.5", "", "90").code);
	}

	static SubIndexActivity open(Intent intent) throws Exception {
		return setup(SubIndexActivity.class, intent).get();
	}

	static ListView list(Activity activity) {
		return ((MyPullToRefreshListView) activity.findViewById(R.id.container)).getList();
	}

	/**
	 * Rows the list has taken in (the worker fills the data before the notify), without its header
	 * and footer; -1 before the first load.
	 */
	static int rows(ListView list) {
		// The adapter is wrapped only once the list has set its header and footer.
		if (!(list.getAdapter() instanceof HeaderViewListAdapter))
			return -1;
		// The header sits at position 0 and the footer at the end, so subtracting both counts
		// leaves only the entries.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int position) {
		// A fresh view with no recycling, so it shows the adapter's current entry.
		return list.getAdapter().getView(position, null, list);
	}

	static View footer(ListView list) {
		// The footer is the last position, and its text tells whether more pages remain.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the bottom sheet on screen (friend_list_dialog). */
	static void pickDialogItem(int position) {
		// The latest dialog is the sheet, and its entries are in lv_weibo.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_weibo);
		shadowOf(items).performItemClick(position);
		// Idles so that the work the tap posted runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}


}
