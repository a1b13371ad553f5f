/*
 * Robolectric tests drive the rate, bank-line, discount calculator and article screens against the
 * stub server from ServerTestBase. Each screen is built with setup, screens it launches are
 * followed with start, and background loads are polled with waitFor. Dates are picked through
 * ToolsTest.pickDate and view text is read through ToolsTest.text. Expected counts, rates and
 * titles come from the stub server's data, so they change when that data does. The locale test
 * restores the default locale in a finally block, so later tests do not inherit the comma locale.
 */
package com.briratro;

import static com.briratro.ToolsTest.pickDate;
import static com.briratro.ToolsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.briratro.DB.DatabaseHelper;
import com.briratro.entity.LineQueryEntity;
import com.briratro.entity.ShiborEntity;
import com.briratro.entity.TicketFriendEntity;
import com.briratro.widget.MyPullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Shibor, line query, discount calculator and articles, through the screens on the stub server. */
public class ToolsQueryTest extends ServerTestBase {

	@Test
	public void shiborRatesForPickedDate() throws Exception {
		// No intent is passed and the screen loads its list itself after create, so the row count
		// is polled rather than read at once.
		ShiborQueryActivity shibor = setup(ShiborQueryActivity.class, null).get();
		ListView list = ((MyPullToRefreshListView) shibor.findViewById(R.id.container)).getList();
		// today has no rates yet, so the last published day shows (the header is row 0)
		waitFor(() -> list.getCount() == 9);
		// Position 1 holds the first rate because the header fills position 0.
		assertEquals("1.7620", ((ShiborEntity) list.getAdapter().getItem(1)).data);

		shibor.findViewById(R.id.date).performClick();
		Calendar day = Calendar.getInstance();
		// Calendar months are zero-based and pickDate hands them to the picker unchanged, so MAY
		// here shows as 05 in the date field.
		day.set(2024, Calendar.MAY, 7);
		pickDate(day);
		assertEquals("2024-05-07", text(shibor, R.id.date));
		// Each pick reloads the list in the background, so the first rate is polled until it
		// changes to the picked day's value.
		waitFor(() -> "1.7550".equals(((ShiborEntity) list.getAdapter().getItem(1)).data));
		// The left arrow steps the date back one day and reloads the list, from 2024-05-07 to
		// 2024-05-06.
		shibor.findViewById(R.id.left).performClick();
		assertEquals("2024-05-06", text(shibor, R.id.date));
		waitFor(() -> "1.7830".equals(((ShiborEntity) list.getAdapter().getItem(1)).data));
	}

	@Test
	public void lineQueryFromBankAndCity() throws Exception {
		LineQueryActivity query = setup(LineQueryActivity.class, null).get();
		// Choosing a city before a province only shows a toast and opens no picker.
		query.findViewById(R.id.city_layout).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		// The order matters: bank, then province, then city, because the city picker needs the
		// province picked just before it.
		pick(query, R.id.bank_layout, "中国工商银行");
		pick(query, R.id.province_layout, "浙江");
		pick(query, R.id.city_layout, "杭州");
		assertEquals("中国工商银行", text(query, R.id.bank_name));
		assertEquals("杭州", text(query, R.id.city_name));

		query.findViewById(R.id.search).performClick();
		LineQueryResultActivity result = start(query, LineQueryResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.listview);
		// The footer text changes only once the result list has loaded everything, so it marks the
		// end of the load.
		waitFor(() -> "没有更多数据了".equals(text(result, R.id.hometab_footer_text)));
		// one line and the footer
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("102331000023", ((LineQueryEntity) list.getAdapter().getItem(0)).number);

		// no bank or city: every line
		LineQueryResultActivity all = setup(LineQueryResultActivity.class,
				new Intent().putExtra("address", "")).get();
		ListView allList = (ListView) all.findViewById(R.id.listview);
		// An empty address extra opens the result screen directly and lists every line: 12 lines
		// plus the footer make 13 rows.
		waitFor(() -> allList.getCount() == 13);
	}

	/** Opens the picker behind layoutId, picks the row showing name and hands the result back. */
	private void pick(LineQueryActivity query, int layoutId, String name) throws Exception {
		// Under Robolectric the click only records the request, so the request is read back from
		// the shadow and the picker is built from its intent.
		query.findViewById(layoutId).performClick();
		ShadowActivity.IntentForResult request = shadowOf(query).getNextStartedActivityForResult();
		Activity select = setup(SelectLineQueryActivity.class, request.intent).get();
		ListView list = (ListView) select.findViewById(R.id.listview);
		waitFor(() -> list.getCount() > 0);
		// Searches linearly for the item equal to name, since the items are the shown strings; the
		// loop expects the name to be present.
		int position = 0;
		while (!name.equals(list.getAdapter().getItem(position)))
			position++;
		shadowOf(list).performItemClick(position);
		// A row click has to finish the picker with RESULT_OK; its result intent then goes to the
		// query screen together with the original request, the way onActivityResult would receive
		// it.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(query).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void discountCalculationThenCalculator() throws Exception {
		CalulateActivity calc = setup(CalulateActivity.class, null).get();
		// With no face amount entered, the calculation stops at the first validation toast.
		calc.findViewById(R.id.caculate).performClick();
		assertEquals("请输入票面金额", ShadowToast.getTextOfLatestToast());
		((EditText) calc.findViewById(R.id.price)).setText("100");
		((EditText) calc.findViewById(R.id.nl)).setText("3.6");
		// The monthly field follows the yearly rate as it is typed: 3.6 gives 3.0, which is a
		// twelfth of 3.6 times ten.
		assertEquals("3.0", text(calc, R.id.yl));
		calc.findViewById(R.id.caculate).performClick();
		// With the amount and rate set, the next missing input is the due date.
		assertEquals("请选择到期日期", ShadowToast.getTextOfLatestToast());

		calc.findViewById(R.id.end).performClick();
		Calendar end = Calendar.getInstance();
		// The due date is 30 days from today and the start field stays at today, so the base count
		// is 30.
		end.add(Calendar.DATE, 30);
		pickDate(end);
		int weekday = end.get(Calendar.DAY_OF_WEEK);
		// The adjustment depends on the due date's weekday: 3 normally, 4 for a Sunday and 5 for a
		// Saturday, so the expected value is computed the same way rather than fixed.
		int adjust = weekday == Calendar.SUNDAY ? 4 : weekday == Calendar.SATURDAY ? 5 : 3;
		assertEquals(String.valueOf(adjust), text(calc, R.id.tiaozheng));
		calc.findViewById(R.id.caculate).performClick();
		// 3.6% a year on 1,000,000 is 100 a day
		int days = 30 + adjust;
		assertEquals(String.valueOf(days), text(calc, R.id.days));
		assertEquals(days * 100 + ".00", text(calc, R.id.lixi));
		assertEquals((1000000 - days * 100) + ".00", text(calc, R.id.txje));

		calc.findViewById(R.id.re_caculate).performClick();
		// The recalculate button opens the calculator already holding the discounted amount.
		CalculatorActivity calculator = start(calc, CalculatorActivity.class);
		assertEquals((1000000 - days * 100) + ".00", text(calculator, R.id.rsText));
		// The keys ÷ 4 × 2 = halve the held amount, for example 996700 to 498350, shown without
		// decimals.
		for (int id : new int[] { R.id.division, R.id.num4, R.id.multiply, R.id.num2, R.id.equ })
			calculator.findViewById(id).performClick();
		assertEquals(String.valueOf((1000000 - days * 100) / 2), text(calculator, R.id.rsText));
	}

	@Test
	public void discountDatesPickedAgainInCommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, but the outputs are still expected with
		// a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			CalulateActivity calc = setup(CalulateActivity.class, null).get();
			((EditText) calc.findViewById(R.id.price)).setText("100");
			((EditText) calc.findViewById(R.id.nl)).setText("3.6");
			Calendar end = Calendar.getInstance();
			end.add(Calendar.DATE, 30);
			calc.findViewById(R.id.end).performClick();
			pickDate(end);
			// a later start shortens the count; the adjustment still follows the due date
			Calendar start = Calendar.getInstance();
			// A start 10 days on and a due date 30 days on leave 20 days, plus the weekday
			// adjustment of the due date.
			start.add(Calendar.DATE, 10);
			calc.findViewById(R.id.start).performClick();
			pickDate(start);
			int weekday = end.get(Calendar.DAY_OF_WEEK);
			int days = 20 + (weekday == Calendar.SUNDAY ? 4 : weekday == Calendar.SATURDAY ? 5 : 3);
			calc.findViewById(R.id.caculate).performClick();
			assertEquals(String.valueOf(days), text(calc, R.id.days));
			assertEquals(days * 100 + ".00", text(calc, R.id.lixi));

			// a start after the due date clears the due date, and a due date before the start is rejected
			start.add(Calendar.DATE, 30);
			calc.findViewById(R.id.start).performClick();
			pickDate(start);
			assertEquals("到期日不能小于贴现日期", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(calc, R.id.end));
			calc.findViewById(R.id.end).performClick();
			// Picking the old due date again is refused, so the field stays empty and calculating
			// asks for a due date.
			pickDate(end);
			calc.findViewById(R.id.caculate).performClick();
			assertEquals("请选择到期日期", ShadowToast.getTextOfLatestToast());

			// a start in the past is rejected
			Calendar past = Calendar.getInstance();
			// Yesterday as a start is refused and the field is cleared, so the next calculation
			// finds no start date.
			past.add(Calendar.DATE, -1);
			calc.findViewById(R.id.start).performClick();
			pickDate(past);
			assertEquals("", text(calc, R.id.start));
			calc.findViewById(R.id.caculate).performClick();
			assertEquals("请选择贴现日期", ShadowToast.getTextOfLatestToast());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void articlesKeepReadStateAndOpenInBrowser() throws Exception {
		TicketFriendActivity articles = setup(TicketFriendActivity.class, null).get();
		ListView list = ((MyPullToRefreshListView) articles.findViewById(R.id.container)).getList();
		// There are three articles and no header row, and the one at position 1 starts unread.
		waitFor(() -> list.getCount() == 3);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.new_tag).getVisibility());
		// Opening an article records it as read in the local database, then shows it in the
		// browser.
		shadowOf(list).performItemClick(1);
		BrowserLinkActivity browser = start(articles, BrowserLinkActivity.class);
		TicketFriendEntity opened = (TicketFriendEntity) list.getAdapter().getItem(1);
		assertEquals(opened.title, text(browser, R.id.title));
		// The content is passed as HTML through loadDataWithBaseURL, not loaded as a URL.
		assertEquals(opened.content, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

		List<TicketFriendEntity> stored = DatabaseHelper.getHelper(mContext).getTicketFriendDao().queryForEq("id", opened.id);
		assertEquals("1", stored.get(0).isRead);
		// opened again, the server's copy keeps the stored read state
		TicketFriendActivity again = setup(TicketFriendActivity.class, null).get();
		ListView againList = ((MyPullToRefreshListView) again.findViewById(R.id.container)).getList();
		waitFor(() -> againList.getCount() == 3);
		assertEquals(View.GONE, againList.getAdapter().getView(1, null, againList).findViewById(R.id.new_tag).getVisibility());
		assertEquals(View.VISIBLE, againList.getAdapter().getView(0, null, againList).findViewById(R.id.new_tag).getVisibility());
		assertEquals(3, DatabaseHelper.getHelper(mContext).getTicketFriendDao().countOf());

		// a refresh that fails closes its indicator
		mServer.stop();
		MyPullToRefreshListView container = (MyPullToRefreshListView) again.findViewById(R.id.container);
		container.clickrefresh();
		waitFor(() -> mContext.getString(R.string.timeout).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, container.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	@Test
	public void homeOpensToolsAndAdsBannerOpensItsLink() throws Exception {
		loginAs("13800000001");
		MainActivity main = setup(MainActivity.class, null).get();
		// Entries and screens are parallel arrays, so the i-th entry must launch the i-th screen.
		int[] entries = { R.id.yujing_layout, R.id.notification_layout, R.id.shibor_query_layout,
				R.id.line_query_layout, R.id.caculate_layout, R.id.ticket_friend_layout };
		Class<?>[] screens = { MyTicketActivity.class, NotificationActivity.class, ShiborQueryActivity.class,
				LineQueryActivity.class, CalulateActivity.class, TicketFriendActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// Only the class of the launched intent is checked; the screens themselves are not
			// built.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		View ads = main.findViewById(R.id.ads_layout);
		// The banner image appears only after a background load, so the test waits for it before
		// clicking.
		waitFor(() -> ads.findViewById(R.id.image) != null);
		ads.findViewById(R.id.image).performClick();
		BrowserLinkActivity browser = start(main, BrowserLinkActivity.class);
		assertEquals("票据行情每日速递", text(browser, R.id.title));
		// The link is the app URL with /index.php/ replaced by /page/article/1.
		assertEquals(mServer.appUrl().replace("/index.php/", "/page/article/1"),
				shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
