/*
 * Shows a paged, pull-to-refresh list of OrganizationPrice items, with an ads header, a load-more
 * footer and a bottom sheet of filter and publish actions. When the container reports
 * STATE_REFRESHING, onChangeState sends 11117 and mHandler starts getList(502). Stopping at the
 * list end sends 11105, which starts getList(503) for the next page. getList runs the request on
 * background threads, updates mOrgPrice, mOrgPriceList and mNoMore, and posts 11106, 11118 or an
 * error code back. mHandler then ends the refresh and redraws through updateListView. Broadcasts
 * change the filter, reload after login, or patch one item's collect flag.
 */
package com.briratro.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.BuyTicketFilterActivity;
import com.briratro.OrgPriceDetailActivity;
import com.briratro.PublishBuySellTicketActivity;
import com.briratro.PublishOrgPriceActivity;
import com.briratro.PublishSwitchBuybackActivity;
import com.briratro.R;
import com.briratro.SubIndexActivity;
import com.briratro.adapter.LevelAdapter;
import com.briratro.adapter.OrgPriceAdapter;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.OrgPriceList;
import com.briratro.entity.OrganizationPrice;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.AdsView;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织价列表
 */
public class OrgPriceFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MyPullToRefreshListView.OnChangeStateListener {
	/**
	 * Broadcast to reload the list. An optional BuyTicket "filter" extra replaces city, attr and
	 * date.
	 */
	public static final String ACTION_REFRESH_ORG_LIST = "com.briratro.intent.action.ACTION_REFRESH_ORG_LIST";
	/**
	 * Broadcast with an OrganizationPrice "data" extra, whose collect flag is copied onto the
	 * matching item without a reload.
	 */
	public static final String ACTION_REFRESH_ORG_LOCALDATA = "com.briratro.intent.action.ACTION_REFRESH_ORG_LOCALDATA";

	private static final String ACTION_LOGIN_SUCCESS = "com.briratro.action.LOGIN_SUCCESS_ACTION";
	/**
	 * Sent when a user with no login result taps an item; BaseActivity closes its screens on this
	 * action.
	 */
	private static final String ACTION_LOGIN_OUT = "com.briratro.intent.action.ACTION_LOGIN_OUT";

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private TextView mRefreshViewLastUpdated;
	private OrgPriceAdapter mAdapter;
	/**
	 * Load-more footer, added when the adapter is first created. It stays null before that, which
	 * blocks load-more.
	 */
	private LinearLayout mFootView;
	/**
	 * True while a 502 reload runs. A second refresh in that time only ends the spinner and starts
	 * no new request.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Set once the last page is loaded. It blocks further 503 loads and switches the footer text.
	 */
	private boolean mNoMore = false;
	/**
	 * The latest response; its page info gives the next page for a 503 load.
	 */
	private OrgPriceList mOrgPrice;
	/**
	 * Backing list shared with the adapter. A reload clears it and a load-more appends to it.
	 */
	private List<OrganizationPrice> mOrgPriceList = new ArrayList<OrganizationPrice>();
	AdsView mAdsLayout;

	/**
	 * Filter values sent with every request. They stay empty strings until a refresh broadcast
	 * sets them.
	 */
	private String city = "";
	private String attr = "";
	private String date = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy_ticket_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ORG_LIST);
		filter.addAction(ACTION_REFRESH_ORG_LOCALDATA);
		filter.addAction(ACTION_LOGIN_SUCCESS);
		// Registered on the activity context and unregistered in onDestroy. Registration follows
		// super.onActivityCreated, so mContext and mContainer are already set by setupViews.
		mContext.registerReceiver(mReceiver, filter);

		// Starts the first load through the container's refresh.
		mContainer.clickrefresh();
	}

	@Override
	void setupViews(View contentView) {
		// The more button shows only when SubIndexActivity.mType is 1.
		setTitleContent(R.drawable.back_btn,
				SubIndexActivity.mType == 1 ? R.drawable.more_btn : 0,
				mContext.getString(R.string.organization_price));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mRefreshViewLastUpdated = (TextView) contentView
				.findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) contentView
				.findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.color.transparent);
		mListView.setOnItemClickListener(this);
		mContainer.setOnChangeStateListener(this);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.ticket_header, null);
		// The header takes list position 0, so onItemClick shifts item positions by 1.
		mListView.addHeaderView(headerView);
		mAdsLayout = (AdsView) headerView.findViewById(R.id.ads_layout);
		mAdsLayout.getAdsList("company");

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header and footer, so this fires when the footer row
					// is visible as scrolling stops.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// mFootView is null until the first adapter is created, so no load-more
						// happens before the first response.
						if (!mNoMore && mFootView != null) {
							Message message = new Message();
							message.what = 11105;
							message.obj = mFootView;
							mHandler.sendMessage(message);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			getActivity().finish();
			break;
		case R.id.right_btn:
			showMoreDialog(mContext);
			break;
		}
	}

	/**
	 * loadType 502 loads page 1 and replaces the list; 503 asks for the page after mOrgPrice's
	 * current page and appends it.
	 */
	private void getList(final int loadType) {
		new Thread() {
			public void run() {
				// The network check runs on the outer thread, and the request runs on a second
				// thread.
				if (Common.verifyNetwork(mContext)) {
					new Thread() {
						public void run() {
							try {
								int currentPage = 1;
								// Example: if the last response reported currentPage 2, a 503 load
								// asks for page 3. With no earlier response or page info, it asks
								// for page 1.
								if (loadType == 503 && mOrgPrice != null
										&& mOrgPrice.mPageInfo != null) {
									currentPage = mOrgPrice.mPageInfo.currentPage + 1;
								}
								// mOrgPrice is replaced by every response, failed ones included,
								// so the next page number always comes from the latest reply.
								mOrgPrice = Common.getThinkchatInfo()
										.getOrgPriceList(city, attr, date, currentPage);
								if (mOrgPrice != null) {
									if (mOrgPrice.mState != null
											&& mOrgPrice.mState.code == 0) {
										if (mOrgPrice.mPageInfo != null) {
											// mNoMore becomes true once the requested page reaches
											// totalPage, for example page 3 of 3. Missing page
											// info is treated as the last page.
											mNoMore = currentPage >= mOrgPrice.mPageInfo.totalPage;
										} else {
											mNoMore = true;
										}
										if (loadType != 503) {
											mOrgPriceList.clear();
										}
										// The list changes on this background thread and is
										// redrawn when 11106 or 11118 reaches mHandler.
										mOrgPriceList.addAll(mOrgPrice.mOrgPriceList);
									} else {
										Message msg = new Message();
										msg.what = 11818;
										// The server's errorMsg is used when present; otherwise
										// the load_error text.
										if (mOrgPrice.mState != null
												&& mOrgPrice.mState.errorMsg != null
												&& !mOrgPrice.mState.errorMsg.equals("")) {
											msg.obj = mOrgPrice.mState.errorMsg;
										} else {
											msg.obj = mContext.getString(R.string.load_error);
										}
										mHandler.sendMessage(msg);
									}
								} else {
									// A null response sends 11818 with no obj, and mHandler turns
									// that into the load_error text.
									mHandler.sendEmptyMessage(11818);
								}
							} catch (ThinkchatException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 11307;
								msg.obj = mContext.getString(R.string.timeout);
								mHandler.sendMessage(msg);
							}
							// Case 503 has no break, so a load-more sends both 11106 and 11118
							// while a reload sends only 11118. Both come after any error message,
							// so the refresh always ends.
							switch (loadType) {
							case 503:
								mHandler.sendEmptyMessage(11106);
							case 502:
								mHandler.sendEmptyMessage(11118);
								break;
							}
						}
					}.start();
				} else {
					// When offline, the refresh is ended the same way, and 11306 then shows the
					// network error toast.
					switch (loadType) {
					case 503:
						mHandler.sendEmptyMessage(11106);
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					}
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}

	/**
	 * The adapter is created on the first call made after a response exists; later calls only
	 * notify it. The footer text always follows mNoMore.
	 */
	protected void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else if (mOrgPrice != null) {
			mAdapter = new OrgPriceAdapter(mContext, mOrgPriceList);
			// The footer count check keeps the footer from being added twice.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.hometab_listview_footer, null);
				((ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar))
						.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);
			}
			// addFooterView runs before setAdapter, which ListView requires on releases before API
			// 19.
			mListView.setAdapter(mAdapter);
		}
		if (mFootView != null) {
			((TextView) mFootView.findViewById(R.id.hometab_footer_text))
					.setText(mContext.getString(mNoMore ? R.string.no_more_data : R.string.add_more));
		}
	}

	/**
	 * Bottom sheet listing the buy_ticket_more_array entries. Each position maps to one case
	 * below, so the array order must match cases 0 to 5.
	 */
	private void showMoreDialog(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.friend_list_dialog, null);
		// A very large minimum width makes the layout fill the dialog's width.
		layout.setMinimumWidth(10000);
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setCacheColorHint(Color.TRANSPARENT);
		String[] levelArray = mContext.getResources().getStringArray(
				R.array.buy_ticket_more_array);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dlg.dismiss();
				switch (position) {
				case 0:
					Intent filterIntent = new Intent(mContext,
							BuyTicketFilterActivity.class);
					filterIntent.putExtra("title", mContext.getString(R.string.organization_price_filter));
					filterIntent.putExtra("type", BuyTicketFragment.ORG_FILTER_QUESET);
					startActivity(filterIntent);
					break;
				case 1:
					Intent pubBuyTicketIntent = new Intent(mContext,
							PublishBuySellTicketActivity.class);
					pubBuyTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.BUY_TICKET);
					startActivity(pubBuyTicketIntent);
					break;
				case 2:
					Intent pubSellTicketIntent = new Intent(mContext,
							PublishBuySellTicketActivity.class);
					pubSellTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.SELL_TICKET);
					startActivity(pubSellTicketIntent);
					break;
				case 3:
					// userType 2 gets a tip instead of the publish screen. This case and cases 4
					// and 5 read the login result directly, so they expect a logged-in user.
					if (Common.getLoginResult(mContext).userType == 2) {
						Toast.makeText(mContext, R.string.publish_org_tip,
								Toast.LENGTH_SHORT).show();
					} else {
						startActivity(new Intent(mContext, PublishOrgPriceActivity.class));
					}
					break;
				case 4:
				case 5:
					// Switch notes and buybacks are open only to userType 0; position 4 picks
					// SWITCH_NOTE and 5 picks BUY_BACK.
					if (Common.getLoginResult(mContext).userType == 0) {
						Intent switchIntent = new Intent(mContext,
								PublishSwitchBuybackActivity.class);
						switchIntent.putExtra("ticketType", position == 4 ? PublishSwitchBuybackActivity.SWITCH_NOTE : PublishSwitchBuybackActivity.BUY_BACK);
						startActivity(switchIntent);
					} else {
						Toast.makeText(mContext, position == 4 ? R.string.publish_switch_tip
								: R.string.publish_buyback_tip, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
		listView.setAdapter(new LevelAdapter(mContext, levelArray));

		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cancelBtn.setText(mContext.getString(R.string.cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Gravity BOTTOM places the sheet at the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_REFRESH_ORG_LIST)) {
				BuyTicket filter = (BuyTicket) intent.getSerializableExtra("filter");
				if (filter != null) {
					// Each filter field is replaced only when present, so a filter carrying only a
					// city keeps the old attr and date.
					if (filter.city != null) {
						city = filter.city;
					}
					if (filter.attr != null) {
						attr = filter.attr;
					}
					if (filter.days != null) {
						date = filter.days;
					}
				}
				mContainer.clickrefresh();
			} else if (action.equals(ACTION_LOGIN_SUCCESS)) {
				mContainer.clickrefresh();
			} else if (action.equals(ACTION_REFRESH_ORG_LOCALDATA)) {
				OrganizationPrice data = (OrganizationPrice) intent.getSerializableExtra("data");
				// Items are matched by id and the loop stops at the first match. An id not in the
				// list changes nothing and skips the redraw.
				for (int i = 0; i < mOrgPriceList.size(); i++) {
					if (mOrgPriceList.get(i).id.equals(data.id)) {
						mOrgPriceList.get(i).collect = data.collect;
						updateListView();
						break;
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mReceiver is always set, so this pairs with the registration in onActivityCreated.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		if (mAdsLayout != null) {
			mAdsLayout.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the ads header, and position - 1 indexes mOrgPriceList. The size check
		// skips the footer: with 10 items the footer is position 11, and 11 - 1 = 10 is not below
		// 10.
		if (position >= 1) {
			if (Common.getLoginResult(mContext) == null) {
				// With no login result the logout broadcast is sent instead of opening details.
				mContext.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
			} else if (position - 1 < mOrgPriceList.size()) {
				Intent orgIntent = new Intent(mContext, OrgPriceDetailActivity.class);
				orgIntent.putExtra("orgPrice", mOrgPriceList.get(position - 1));
				startActivity(orgIntent);
			}
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		// The last-updated text changes on every state change, not only when refreshing.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		if (state == MyPullToRefreshListView.STATE_REFRESHING) {
			mHandler.sendEmptyMessage(11117);
		}
	}

	/**
	 * Handler bound to the thread that creates the fragment. It is the only place that ends
	 * refreshes, resets mIsRefreshing and calls updateListView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11117:
				// A refresh while a load is running only closes the new spinner; the running load
				// sends 11118 later.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getList(502);
				}
				break;
			case 11118:
				// Clears the flag and ends the spinner after both 502 and 503 loads.
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				updateListView();
				break;
			case 11105:
				LinearLayout footView = (LinearLayout) msg.obj;
				// Shows the footer spinner and the loading text before requesting the next page.
				footView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.VISIBLE);
				((TextView) footView.findViewById(R.id.hometab_footer_text))
						.setText(mContext.getString(R.string.add_more_loading));
				getList(503);
				break;
			case 11106:
				// Hides the footer spinner; updateListView then sets the footer text from mNoMore.
				mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
				updateListView();
				break;
			case 11306:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 11307:
			case 11818:
				hideProgressDialog();
				String error = (String) msg.obj;
				if (error == null || error.equals("")) {
					// Missing text falls back to the timeout text for 11307 and to load_error for
					// 11818.
					error = mContext.getString(msg.what == 11307 ? R.string.timeout : R.string.load_error);
				}
				Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
