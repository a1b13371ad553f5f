package com.briratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.BuySellTicketList;
import com.briratro.global.Common;
import com.briratro.widget.MyPullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Market lists in SubIndexActivity: load, page, refresh, filter; my collections and publications. */
public class TradingListTest extends ServerTestBase {

	@Test
	public void buyListLoadsPagesAndRefreshes() throws Exception {
		loginAs("13800000001");
		for (int i = 0; i < 21; i++)
			publishBuy("100");
		SubIndexActivity sub = open(new Intent().putExtra("pos", 0));
		ListView list = list(sub);
		waitFor(() -> rows(list) == 20);
		assertEquals("加载更多", text(footer(list), R.id.hometab_footer_text));

		// scrolled to the bottom, the list asks for page 2
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 21);
		assertEquals("没有更多数据了", text(footer(list), R.id.hometab_footer_text));

		// a pull shows page 1 again, newest first
		publishBuy("888");
		((MyPullToRefreshListView) sub.findViewById(R.id.container)).clickrefresh();
		waitFor(() -> rows(list) == 20 && "888万".equals(text(row(list, 1), R.id.price)));
	}

	@Test
	public void filterNarrowsOrgPriceListAndRowOpensDetail() throws Exception {
		loginAs("13800000001");
		Common.getThinkchatInfo().publishOrgPrice("0", "3.1", "3.3", "3.5", "3.9", "13800000001", "100", "", "180", "甲机构");
		Common.getThinkchatInfo().publishOrgPrice("1", "3.2", "3.4", "3.6", "4.0", "13800000001", "50", "", "90", "乙机构");
		SubIndexActivity sub = open(new Intent().putExtra("pos", 2));
		ListView list = list(sub);
		waitFor(() -> rows(list) == 2);

		sub.findViewById(R.id.right_btn).performClick();
		pickDialogItem(0);
		BuyTicketFilterActivity filter = start(sub, BuyTicketFilterActivity.class);
		assertEquals("组织价筛选", text(filter.getWindow().getDecorView(), R.id.title));
		filter.findViewById(R.id.ticket_attr).performClick();
		pickDialogItem(2);
		assertEquals("电银", text(filter.getWindow().getDecorView(), R.id.ticket_attr));
		filter.findViewById(R.id.right_btn).performClick();
		waitFor(() -> filter.isFinishing() && rows(list) == 1);
		assertEquals("乙机构", text(row(list, 1), R.id.orgnization));

		shadowOf(list).performItemClick(1);
		OrgPriceDetailActivity detail = start(sub, OrgPriceDetailActivity.class);
		assertEquals("乙机构", text(detail.getWindow().getDecorView(), R.id.name));
		assertEquals("3.2", text(detail.getWindow().getDecorView(), R.id.guogu));
	}

	@Test
	public void myCollectionsAndPublicationsListTheUsersOwn() throws Exception {
		loginAs("13800000002");
		publishBuy("300");
		loginAs("13800000001");
		publishBuy("500");
		SubIndexActivity.mType = 1;
		BuySellTicketList all = Common.getThinkchatInfo().getBuyTicketList("", "", "", "", "", "", "", 1);
		String others = all.mBuyTicketList.get(1).id;
		assertEquals(0, Common.getThinkchatInfo().addFavorite(others, "buy", "1").code);

		SubIndexActivity collected = open(new Intent().putExtra("type", 2));
		pickDialogItem(0);
		ListView collectedList = list(collected);
		waitFor(() -> rows(collectedList) == 1);
		assertEquals("300万", text(row(collectedList, 1), R.id.price));
		assertEquals(View.GONE, collected.findViewById(R.id.right_btn).getVisibility());

		SubIndexActivity published = open(new Intent().putExtra("type", 3));
		pickDialogItem(0);
		ListView publishedList = list(published);
		waitFor(() -> rows(publishedList) == 1);
		assertEquals("500万", text(row(publishedList, 1), R.id.price));
	}

	private void publishBuy(String price) throws Exception {
		assertEquals(0, Common.getThinkchatInfo().publishSellTicket("", "0", "1", "0", "", "101", price, "",
				"13800000001", "3.5", "", "90").code);
	}

	static SubIndexActivity open(Intent intent) {
		return Robolectric.buildActivity(SubIndexActivity.class, intent).setup().get();
	}

	static ListView list(Activity activity) {
		return ((MyPullToRefreshListView) activity.findViewById(R.id.container)).getList();
	}

	/** Rows of the list without its header and footer; -1 before the first load. */
	static int rows(ListView list) {
		if (!(list.getAdapter() instanceof HeaderViewListAdapter))
			return -1;
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static View footer(ListView list) {
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the bottom sheet on screen (friend_list_dialog). */
	static void pickDialogItem(int position) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_weibo);
		shadowOf(items).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
