/*
 * Shows a paged list of sell tickets below an ads header, loading pages on background threads and
 * applying them on the handler's thread. A pull-to-refresh state change starts a refresh through
 * MSG_REFRESH, and scrolling to the footer starts the next page through MSG_ADD_MORE. getList
 * fetches a page with the current filter fields, then posts completion messages that mHandler uses
 * to replace or extend mBuyTicketList. mIsRefreshing keeps a pull and a page load from
 * overlapping, while mBuyTicket and mNoMore carry page info from one load to the next. A receiver
 * registered in onActivityCreated and removed in onDestroy sets filters, reloads after login and
 * patches single rows.
 */
package com.briratro.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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
import com.briratro.PublishBuySellTicketActivity;
import com.briratro.PublishOrgPriceActivity;
import com.briratro.PublishSwitchBuybackActivity;
import com.briratro.R;
import com.briratro.SellTicketDetailActivity;
import com.briratro.SubIndexActivity;
import com.briratro.adapter.LevelAdapter;
import com.briratro.adapter.SellTicketAdapter;
import com.briratro.entity.BuySellTicketList;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.AdsView;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sell-ticket list with an ads header, pull-to-refresh, a paging footer and filters that arrive by
 * broadcast. Worker threads fetch the pages and post them in messages. The list and views are
 * changed only in mHandler.
 */
public class SellTicketFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MyPullToRefreshListView.OnChangeStateListener {
	/**
	 * Public so other screens can send them. The list action may carry a BuyTicket extra "filter"
	 * for the next query. The local-data action carries a BuyTicket extra "data" whose collect and
	 * _status are copied onto the row with the same id.
	 */
	public static final String ACTION_REFRESH_SELL_TICKET_LOCALDATA = "com.briratro.intent.action.ACTION_REFRESH_SELL_TICKET_LOCALDATA";
	public static final String ACTION_REFRESH_SELL_TICKET_LIST = "com.briratro.intent.action.ACTION_REFRESH_SELL_TICKET_LIST";

	/**
	 * Login success triggers a reload. The logout action is only sent from here, when a tap needs
	 * a user and none is logged in.
	 */
	private static final String ACTION_LOGIN_SUCCESS = "com.briratro.action.LOGIN_SUCCESS_ACTION";
	private static final String ACTION_LOGIN_OUT = "com.briratro.intent.action.ACTION_LOGIN_OUT";

	/**
	 * What codes for mHandler. Worker threads post only completion, error and timeout codes, while
	 * MSG_REFRESH and MSG_ADD_MORE come from the pull listener and the scroll listener.
	 */
	private static final int MSG_ADD_MORE = 11105;
	private static final int MSG_ADD_MORE_COMPLETED = 11106;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 11112;
	private static final int MSG_LOAD_COMPLETED = 11113;
	private static final int MSG_REFRESH = 11117;
	private static final int MSG_REFRESH_COMPLETED = 11118;
	private static final int MSG_NETWORK_ERROR = 11306;
	private static final int MSG_LOAD_TIMEOUT = 11307;
	private static final int MSG_LOAD_ERROR = 11818;

	/**
	 * Chooses the page getList requests and the completion messages that follow. REFRESH and
	 * REFRESH_IMMEDIATELY ask for page 1, and MORE asks for the page after the last one loaded.
	 */
	private static final int LOAD_TYPE_REFRESH_IMMEDIATELY = 501;
	private static final int LOAD_TYPE_REFRESH = 502;
	private static final int LOAD_TYPE_MORE = 503;

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private SellTicketAdapter mAdapter;

	/**
	 * True from the moment mHandler starts a pull or a page load until MSG_REFRESH_COMPLETED
	 * arrives; it is read and written only on the handler's thread.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * Latest successful server result, whose mPageInfo tells getList which page comes next. It
	 * also gates updateListView, which creates no adapter while this is null.
	 */
	private BuySellTicketList mBuyTicket;

	/**
	 * Set by the worker once the requested page reaches totalPage; the scroll listener stops
	 * asking for pages while it is true.
	 */
	private boolean mNoMore = false;

	/**
	 * Null until updateListView adds the footer, so no page load can be requested before the first
	 * list is shown.
	 */
	private LinearLayout mFootView;

	/**
	 * Backing list handed to the adapter. The adapter keeps this same object, so handler code
	 * clears and fills it in place and then notifies, instead of building a new list.
	 */
	private List<BuyTicket> mBuyTicketList = new ArrayList<BuyTicket>();

	private TextView mRefreshViewLastUpdated;
	AdsView mAdsLayout;

	/**
	 * Filter values sent with every query. They stay empty until a filter broadcast supplies them,
	 * and a filter field left null keeps the earlier value.
	 */
	private String city = "";
	private String kind = "";
	private String attr = "";
	private String taxType = "";
	private String price = "";
	private String rate = "";
	private String date = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy_ticket_layout, container,
				false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_SELL_TICKET_LIST);
		filter.addAction(ACTION_REFRESH_SELL_TICKET_LOCALDATA);
		filter.addAction(ACTION_LOGIN_SUCCESS);
		// The receiver is registered before the first load starts and is unregistered in
		// onDestroy. From API 33 RECEIVER_NOT_EXPORTED takes these actions from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}

		// The first load is started through the container, the same call the receiver uses after a
		// filter change or a login.
		mContainer.clickrefresh();
	}

	@Override
	void setupViews(View contentView) {
		// The right button shows the more icon only when SubIndexActivity.mType is 1.
		setTitleContent(R.drawable.back_btn,
				SubIndexActivity.mType == 1 ? R.drawable.more_btn : 0,
				mContext.getString(R.string.sell_ticket_info));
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
		// The ads header takes list position 0, so every row's position is one more than its index
		// in mBuyTicketList, and onItemClick subtracts that one.
		View headerView = inflater.inflate(R.layout.ticket_header, null);
		mListView.addHeaderView(headerView);

		mAdsLayout = (AdsView) headerView.findViewById(R.id.ads_layout);
		// The header fetches the sell ads itself; onDestroy dismisses it.
		mAdsLayout.getAdsList("sell");

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// getCount includes the header and the footer, so once the footer exists
						// it holds the last position. Example: 10 tickets give a count of 12, and
						// resting at position 11 asks for the next page, unless every page is
						// loaded or no footer was added yet.
						if (!mNoMore && mFootView != null) {
							Message message = new Message();
							message.what = MSG_ADD_MORE;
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
			// Back closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		case R.id.right_btn:
			showMoreDialog(mContext);
			break;
		}
	}

	private void showMoreDialog(Context context) {
		// Bottom sheet of actions built from buy_ticket_more_array; the positions map to the cases
		// below in array order.
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.friend_list_dialog, null);
		// A minimum width far larger than any screen makes the sheet stretch as wide as its window
		// allows.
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
				// Entries 3 to 5 read the user's type; with no logged-in user a logout broadcast is
				// sent, as onItemClick does.
				if (position >= 3 && Common.getLoginResult(mContext) == null) {
					mContext.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
					return;
				}
				// 0 opens the filter screen with the sell filter request type. 1 and 2 open the
				// same publish screen for buying or for selling, and 3 to 5 depend on the user's
				// type.
				switch (position) {
				case 0:
					Intent filterIntent = new Intent(mContext,
							BuyTicketFilterActivity.class);
					filterIntent.putExtra("title", "卖票信息筛选");
					filterIntent.putExtra("type", BuyTicketFragment.SELL_TICKET_FILTER_QUESET);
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
					// Users of type 2 only get a tip; every other type may publish an org price.
					if (Common.getLoginResult(mContext).userType == 2) {
						Toast.makeText(mContext, R.string.publish_org_tip,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent pubOrgIntent = new Intent(mContext,
								PublishOrgPriceActivity.class);
						startActivity(pubOrgIntent);
					}
					break;
				case 4:
					// Switch notes, like buy-backs in case 5, are open only to type 0 users;
					// others get a tip.
					if (Common.getLoginResult(mContext).userType == 0) {
						Intent switchIntent = new Intent(mContext,
								PublishSwitchBuybackActivity.class);
						switchIntent.putExtra("ticketType", PublishSwitchBuybackActivity.SWITCH_NOTE);
						startActivity(switchIntent);
					} else {
						Toast.makeText(mContext, R.string.publish_switch_tip,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:
					if (Common.getLoginResult(mContext).userType == 0) {
						Intent buyIntent = new Intent(mContext,
								PublishSwitchBuybackActivity.class);
						buyIntent.putExtra("ticketType", PublishSwitchBuybackActivity.BUY_BACK);
						startActivity(buyIntent);
					} else {
						Toast.makeText(mContext, R.string.publish_buyback_tip,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
		LevelAdapter adapter = new LevelAdapter(mContext, levelArray);
		listView.setAdapter(adapter);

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

		// Bottom gravity puts the sheet at the screen's bottom edge. The attributes are applied
		// before the content is set and the dialog is shown.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering the receiver registered in onActivityCreated stops broadcasts from
		// reaching a destroyed fragment.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}

		if (mAdsLayout != null) {
			mAdsLayout.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the ads header and is ignored.
		if (position >= 1) {
			User user = Common.getLoginResult(mContext);
			// Without a login no detail opens. The logout broadcast is left for other receivers,
			// since this fragment does not listen for it.
			if (user == null) {
				mContext.sendBroadcast(new Intent(ACTION_LOGIN_OUT));
			} else if (position - 1 < mBuyTicketList.size()) {
				Intent buyTicketIntent = new Intent(mContext,
						SellTicketDetailActivity.class);
				buyTicketIntent.putExtra("ticketType", SellTicketDetailActivity.SELL_TICKET_DETAIL);
				buyTicketIntent.putExtra("mBuyTicket",
						mBuyTicketList.get(position - 1));
				startActivity(buyTicketIntent);
			}
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		// The timestamp is rewritten on every state change, not only when a refresh starts.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		case MyPullToRefreshListView.STATE_REFRESHING:
			// start a refresh
			mHandler.sendEmptyMessage(MSG_REFRESH);
			break;
		}
	}

	/**
	 * Created with no Looper, so it runs on the thread that builds the fragment. Workers post
	 * here, and only this code touches the list, the adapter and the footer.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				// While a load is in flight, a new pull only closes the header. This keeps two
				// loads from clearing and filling the same list at once.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getList(LOAD_TYPE_REFRESH);
				}
				break;
			case MSG_ADD_MORE:
				// A load in flight (a pull or a page; each ends with MSG_REFRESH_COMPLETED) starts
				// no second one, which would request the same page again.
				if (mIsRefreshing) {
					break;
				}
				mIsRefreshing = true;
				// The footer passed by the scroll listener shows its spinner and loading text
				// until MSG_ADD_MORE_COMPLETED restores it.
				LinearLayout footView = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) footView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView more = (TextView) footView
						.findViewById(R.id.hometab_footer_text);
				more.setText(mContext.getString(R.string.add_more_loading));
				getList(LOAD_TYPE_MORE);
				break;

			// Ends every pull and page load. After a pull, obj holds the new first page and
			// replaces the list. After a page load obj is null, because MSG_ADD_MORE_COMPLETED
			// already appended the rows, and after a failure obj is null as well, so the shown
			// list stays.
			case MSG_REFRESH_COMPLETED:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				if (msg.obj != null) {
					mBuyTicketList.clear();
					mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
				}
				updateListView();
				break;
			// Sent for LOAD_TYPE_REFRESH_IMMEDIATELY. It hides the progress dialog and replaces
			// the list but leaves mIsRefreshing as it is.
			case MSG_LOAD_COMPLETED:
				hideProgressDialog();
				if (msg.obj != null) {
					mBuyTicketList.clear();
					mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
				}
				updateListView();
				break;
			// Appends the page rather than replacing the list, then resets the footer. The worker
			// posts this before MSG_REFRESH_COMPLETED on the same queue, so the rows are added
			// before the flag clears and another page can start.
			case MSG_ADD_MORE_COMPLETED:
				if (msg.obj != null) {
					mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
				}
				if (mFootView != null) {
					ProgressBar pb2 = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb2.setVisibility(View.GONE);
					TextView more2 = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					more2.setText(R.string.add_more);
				}
				// The worker set mNoMore before posting, so the footer text here matches the page
				// just added.
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.add_more));
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// A null or empty obj, as sent when the server returns nothing, falls back to the
			// generic load error text.
			case MSG_LOAD_ERROR:
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Posted when the server call throws ThinkchatException; an empty tip falls back to
			// the timeout string.
			case MSG_LOAD_TIMEOUT:
				hideProgressDialog();
				String tip = (String) msg.obj;
				if (tip == null || tip.equals("")) {
					tip = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_SHOW_PROGRESS_DIALOG:
				String dialog_msg = (String) msg.obj;
				showProgressDialog(dialog_msg);
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Handles the three actions registered in onActivityCreated.
			String action = intent.getAction();
			if (action.equals(ACTION_REFRESH_SELL_TICKET_LIST)) {
				// Only non-null filter fields overwrite the stored ones, so a filter that sets
				// only the city keeps the earlier kind, price and other values. The reload then
				// queries page 1 with them.
				BuyTicket filter = (BuyTicket) intent
						.getSerializableExtra("filter");
				if (filter != null) {
					if (filter.city != null) {
						city = filter.city;
					}
					if (filter.kind != null) {
						kind = filter.kind;
					}
					if (filter.attr != null) {
						attr = filter.attr;
					}
					if (filter.taxType != null) {
						taxType = filter.taxType;
					}
					if (filter.price != null) {
						price = filter.price;
					}
					if (filter.days != null) {
						date = filter.days;
					}
				}

				mContainer.clickrefresh();
			} else if (action.equals(ACTION_LOGIN_SUCCESS)) {
				mContainer.clickrefresh();
			} else if (action.equals(ACTION_REFRESH_SELL_TICKET_LOCALDATA)) {
				// Patches the first row with a matching id in place and redraws without a reload;
				// a data id that is not in the list changes nothing.
				BuyTicket data = (BuyTicket) intent
						.getSerializableExtra("data");
				for (int i = 0; i < mBuyTicketList.size(); i++) {
					if (mBuyTicketList.get(i).id.equals(data.id)) {
						mBuyTicketList.get(i).collect = data.collect;
						mBuyTicketList.get(i)._status = data._status;
						updateListView();
						return;
					}
				}
			}
		}
	};

	/**
	 * Uses two threads: the outer one checks the network and the inner one calls the server. For
	 * pulls and page loads both paths end by posting MSG_REFRESH_COMPLETED, so mIsRefreshing is
	 * cleared after success, server error, timeout or no network.
	 */
	private void getList(final int loadType) {
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					new Thread() {
						public void run() {
							// A failed load keeps the paging state of the last page shown. A
							// successful one hands its page to mHandler, which fills the list.
							BuySellTicketList last = mBuyTicket;
							boolean noMore = mNoMore;
							List<BuyTicket> page = null;
							try {
								int currentPage = 1;
								switch (loadType) {
								case LOAD_TYPE_REFRESH:
								case LOAD_TYPE_REFRESH_IMMEDIATELY:
									currentPage = 1;
									break;
								// Example: with the last result at currentPage 2 of totalPage 3, a
								// MORE load asks for page 3 and sets mNoMore, since 3 >= 3. With
								// no page info yet, it asks for page 1.
								case LOAD_TYPE_MORE:
									if (mBuyTicket != null
											&& mBuyTicket.mPageInfo != null) {
										currentPage = mBuyTicket.mPageInfo.currentPage + 1;
										if (currentPage >= mBuyTicket.mPageInfo.totalPage) {
											mNoMore = true;
										} else {
											mNoMore = false;
										}
									}
									break;
								}
								// The next MORE load reads its page info from this result; a
								// failure puts the previous one back below.
								mBuyTicket = Common.getThinkchatInfo()
										.getSellTicketList(city, kind, attr,
												taxType, price, date,
												currentPage);

								// A result counts as a success only with a state code of 0. Then
								// page becomes non-null, even as an empty list, and that is how
								// the code below knows the load worked.
								if (mBuyTicket != null) {
									if (mBuyTicket.mState != null
											&& mBuyTicket.mState.code == 0) {
										// Example: refreshing a one-page result (totalPage 1) sets
										// mNoMore, so the footer shows no more data. A result
										// without page info is treated as complete.
										if (mBuyTicket.mPageInfo != null) {
											if (currentPage >= mBuyTicket.mPageInfo.totalPage) {
												mNoMore = true;
											} else {
												mNoMore = false;
											}
										} else {
											mNoMore = true;
										}
										page = mBuyTicket.mBuyTicketList != null ? mBuyTicket.mBuyTicketList
												: new ArrayList<BuyTicket>();
									} else {
										Message msg = new Message();
										msg.what = MSG_LOAD_ERROR;
										if (mBuyTicket.mState != null
												&& mBuyTicket.mState.errorMsg != null
												&& !mBuyTicket.mState.errorMsg
														.equals("")) {
											msg.obj = mBuyTicket.mState.errorMsg;
										} else {
											msg.obj = mContext
													.getString(R.string.load_error);
										}

										mHandler.sendMessage(msg);
									}
								} else {
									mHandler.sendEmptyMessage(MSG_LOAD_ERROR);
								}
							} catch (ThinkchatException e) {
								// A thrown ThinkchatException is reported as a timeout, not as a
								// load error.
								e.printStackTrace();
								Message msg = new Message();
								msg.what = MSG_LOAD_TIMEOUT;
								msg.obj = mContext.getString(R.string.timeout);
								mHandler.sendMessage(msg);
							}
							// Failure example: a MORE load for page 3 that times out puts back the
							// page-2 result and its mNoMore, so the next scroll asks for page 3
							// again.
							if (page == null) {
								mBuyTicket = last;
								mNoMore = noMore;
							}
							// Completion messages follow any error message on the same queue, so
							// the toast is posted first, then the header closes and the flag
							// clears.
							switch (loadType) {
							case LOAD_TYPE_REFRESH_IMMEDIATELY:
								mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_COMPLETED, page));
								break;
							case LOAD_TYPE_MORE:
								mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_MORE_COMPLETED, page));
								// fall through
							case LOAD_TYPE_REFRESH:
								mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_COMPLETED,
										loadType == LOAD_TYPE_REFRESH ? page : null));
								break;
							}
						}
					}.start();
				} else {
					// Without a network the same completion messages go out with no page, followed
					// by the network error toast, and the list stays as it was.
					switch (loadType) {
					case LOAD_TYPE_REFRESH_IMMEDIATELY:
						mHandler.sendEmptyMessage(MSG_LOAD_COMPLETED);
						break;
					case LOAD_TYPE_MORE:
						mHandler.sendEmptyMessage(MSG_ADD_MORE_COMPLETED);
						// fall through
					case LOAD_TYPE_REFRESH:
						mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
						break;
					}
					mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Notifies the adapter once it exists. The first call after a successful load creates the
	 * adapter and footer; before that, while mBuyTicket is null, nothing changes.
	 */
	protected void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else if (mBuyTicket != null) {
			// The list is made visible only when the first result has rows.
			if (mBuyTicketList != null && mBuyTicketList.size() != 0) {
				mListView.setVisibility(View.VISIBLE);
			}
			mAdapter = new SellTicketAdapter(mContext, mBuyTicketList);

			// The footer is added once, before setAdapter, which older Android versions require
			// for addFooterView. From then on mFootView is non-null and page loads can start.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.hometab_listview_footer, null);
				ProgressBar pb = (ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.add_more));
				}
			} else {
				if (mNoMore) {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.no_more_data));
				} else {
					((TextView) mFootView.findViewById(R.id.hometab_footer_text))
							.setText(mContext.getString(R.string.add_more));
				}
			}

			// Setting the adapter after the footer is added lets the ListView show the header, the
			// rows and the footer together.
			mListView.setAdapter(mAdapter);
		}
	}
}
