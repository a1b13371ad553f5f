/*
 * Shows a paged, filterable list of repurchase notes in a pull-to-refresh list, with an ads header
 * and a footer that loads further pages. Pull-to-refresh and scrolling to the end post messages to
 * mHandler, which calls getList. getList fetches a page on a background thread and posts it back.
 * The handler then fills mSwitchNoteList, which the adapter wraps, and updateListView redraws.
 * Broadcasts either merge new filter values and reload, or patch one note's collect flag, while
 * mIsRefreshing keeps loads from overlapping. The title's more button opens a bottom sheet of
 * filter and publish actions gated by user type.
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
import com.briratro.SubIndexActivity;
import com.briratro.SwitchBuybackDetailActivity;
import com.briratro.adapter.LevelAdapter;
import com.briratro.adapter.SwitchNoteAdapter;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.SwitchNote;
import com.briratro.entity.SwitchNoteList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.AdsView;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 回购信息
 *
 */
public class BuyBackFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener{

	/**
	 * Actions handled by mReceiver: ACTION_REFRESH_BUYBACK_LIST carries a BuyTicket under "filter"
	 * and ACTION_REFRESH_BUYBACK_LOCALDATA a SwitchNote under "data".
	 */
	public static final String ACTION_REFRESH_USER = "com.briratro.intent.action.ACTION_REFRESH_USER";
	public static final String ACTION_REFRESH_BUYBACK_LIST = "com.briratro.intent.action.ACTION_REFRESH_BUYBACK_LIST";
	public static final String ACTION_REFRESH_BUYBACK_LOCALDATA = "com.briratro.intent.action.ACTION_REFRESH_BUYBACK_LOCALDATA";

	// Handler message codes
	private static final int HOMETAB_LIST_LOAD_MORE = 11105;
	private static final int HOMETAB_LIST_LOAD_FINISH = 11106;
	private static final int LOAD_DIALOG = 11112;
	private static final int HOMETAB_LOAD_FINISH = 11113;
	private static final int HOMETAB_DOREFRESH = 11117;
	private static final int HOMETAB_REFRESH_FINISH = 11118;
	private static final int NETWORK_NOT_AVAILABLE = 11306;
	private static final int TIMEOUT_ERROR = 11307;
	private static final int ERROR_DETAIL = 11818;
	
	private TextView mRefreshViewLastUpdated;
	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private TextView mDaysTipView;
	private LinearLayout mFootView;
	AdsView mAdsLayout;
	private SwitchNoteAdapter mAdapter;
	/**
	 * Last successfully loaded response; its page info gives the next page number for load-more
	 * and decides whether the footer says no more data.
	 */
	private SwitchNoteList mSwitchNote;
	/**
	 * True while a refresh or load-more request runs; the handler sets it before calling getList
	 * and only HOMETAB_REFRESH_FINISH clears it.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * True once the last page has been loaded; it stops the scroll listener from asking for more
	 * and picks the footer text.
	 */
	private boolean mNoMore = false;
	/**
	 * Backing list shared with mAdapter; the handler replaces or appends to it in place, so the
	 * adapter sees changes on notifyDataSetChanged.
	 */
	private List<SwitchNote> mSwitchNoteList = new ArrayList<SwitchNote>();

	/**
	 * Filter values passed to every repurchase list request; they stay empty until a filter
	 * broadcast sets them and are kept across refreshes and page loads.
	 */
	private String city = "";// 城市
	private String dir = "";// 切出或买入
	private String attr = "";// 股权性质
	private String taxType = "";// 纳税期限
	private String price = "";// 报价
	private String date = "";// 期限

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_buy_ticket_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_USER);
		filter.addAction(ACTION_REFRESH_BUYBACK_LIST);
		filter.addAction(ACTION_REFRESH_BUYBACK_LOCALDATA);

		// Registered here and unregistered in onDestroy, so broadcasts are received for the whole
		// fragment lifetime. From API 33 RECEIVER_NOT_EXPORTED takes these actions from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver,filter);
		}

		// Starts the first load through the pull-to-refresh container once the receiver is in
		// place.
		mContainer.clickrefresh();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only non-null fields of the filter overwrite the current values, so a null field
			// keeps its earlier filter while an empty string resets it to the default empty value.
			if(action.equals(ACTION_REFRESH_BUYBACK_LIST)){
				BuyTicket filter = (BuyTicket)intent.getSerializableExtra("filter");

				if(filter != null){
					if(filter.city != null){
						city = filter.city;
					}
					if(filter.action != null){
						dir = filter.action;
					}
					if(filter.attr != null){
						attr = filter.attr;
					}
					if(filter.taxType != null){
						taxType = filter.taxType;
					}
					if(filter.price != null){
						price = filter.price;
					}
					if(filter.days != null){
						date = filter.days;
					}
				}

				// Reloads from page one with the merged filter.
				mContainer.clickrefresh();
			}else if(action.equals(ACTION_REFRESH_BUYBACK_LOCALDATA)){
				// Updates only the collect flag of the first note with the same id. The list is
				// redrawn only if a match is found; a broadcast without a note changes nothing.
				SwitchNote note = (SwitchNote)intent.getSerializableExtra("data");
				for(int i=0;note != null && i<mSwitchNoteList.size();i++){
					if(mSwitchNoteList.get(i).id.equals(note.id)){
						mSwitchNoteList.get(i).collect = note.collect;
						updateListView();
						break;
					}
				}
			}
		}
	};

	@Override
	void setupViews(View contentView) {
		int rightBtnSrcID = 0;
		// The more button appears only when SubIndexActivity.mType is 1; user type 2 removes it
		// again below and hides the list.
		if(SubIndexActivity.mType == 1){
			rightBtnSrcID = R.drawable.more_btn;
		}

		mRefreshViewLastUpdated = (TextView) contentView.findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView)contentView.findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		mContainer.setOnChangeStateListener(this);

		if(Common.getLoginResult(mContext).userType == 2){
			mContainer.setVisibility(View.GONE);
			rightBtnSrcID = 0;
		}

		setTitleContent(R.drawable.back_btn, rightBtnSrcID, mContext.getString(R.string.buy_back_info));
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.info_header, null);
		// The header takes list position 0, which is why onItemClick subtracts one.
		mListView.addHeaderView(headerView);
		mAdsLayout = (AdsView)headerView.findViewById(R.id.ads_layout);
		mAdsLayout.getAdsList("repurchase");
		mDaysTipView = (TextView)headerView.findViewById(R.id.days);
		mDaysTipView.setText("期限(天)");

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断是否滚动到底部
						if(view.getLastVisiblePosition() == view.getCount()-1 && mNoMore == false && mFootView != null){
							Message message = new Message();
							message.what = HOMETAB_LIST_LOAD_MORE;
							message.obj = mFootView;
							mHandler.sendMessage(message);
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
		switch(v.getId()){
			case R.id.left_btn:
				this.getActivity().finish();
				break;
			case R.id.right_btn:
				showMoreDialog(mContext);
				break;
		}
	}

	private static final int LOAD_DEFAULT = 501;// 缺省加载
	private static final int LOAD_REFRESH = 502;// 刷新
	private static final int LOAD_MORE = 503;// 加载更多

	private void getList(final int loadType){
		new Thread() {
			public void run() {
				// Without a network the finish message for the load type is still sent, so the
				// loading state and pull animation are reset; LOAD_MORE falls through to also send
				// HOMETAB_REFRESH_FINISH, which clears mIsRefreshing.
				if(!Common.verifyNetwork(mContext)){
					switch(loadType){
						case LOAD_DEFAULT:
							mHandler.sendEmptyMessage(HOMETAB_LOAD_FINISH);
							break;
						case LOAD_MORE:
							mHandler.sendEmptyMessage(HOMETAB_LIST_LOAD_FINISH);
						case LOAD_REFRESH:
							mHandler.sendEmptyMessage(HOMETAB_REFRESH_FINISH);
							break;
					}

					mHandler.sendEmptyMessage(NETWORK_NOT_AVAILABLE);
					return;
				}

				// The request itself runs on a second thread started from the first.
				new Thread() {
					public void run() {
						// A failed request keeps the paging state of the last page loaded; a
						// successful one hands its page to the handler, which fills the list.
						SwitchNoteList last = mSwitchNote;
						boolean noMore = mNoMore;
						List<SwitchNote> page = null;
						try {
							int currentPage = 1;
							switch(loadType){
								case LOAD_DEFAULT:
								case LOAD_REFRESH:
									currentPage = 1;
									break;
								// Asks for the page after the last one loaded: page 2 of 3 gives
								// 3, and since 3 >= 3 mNoMore turns true. Without earlier page
								// info, page 1 is requested.
								case LOAD_MORE:
									if(mSwitchNote != null && mSwitchNote.mPageInfo != null){
										currentPage = mSwitchNote.mPageInfo.currentPage + 1;
										if(currentPage >= mSwitchNote.mPageInfo.totalPage){
											mNoMore = true;
										}else{
											mNoMore = false;
										}
									}
									break;
							}

							// Blocking network call; a ThinkchatException is reported as a
							// timeout.
							mSwitchNote = Common.getThinkchatInfo().getRepurchaseList(city,dir,attr,taxType,price,date,currentPage);

							if(mSwitchNote != null){
								// Code 0 counts as success, and missing page info is taken as a
								// single page, so nothing more is loaded.
								if(mSwitchNote.mState != null && mSwitchNote.mState.code == 0){
									if(mSwitchNote.mPageInfo != null){
										if(currentPage >= mSwitchNote.mPageInfo.totalPage){
											mNoMore = true;
										}else{
											mNoMore = false;
										}
									}else{
										mNoMore = true;
									}

									// A null list becomes an empty one, so a success always yields
									// a non-null page and the saved paging state is not restored
									// below.
									page = mSwitchNote.mSwitchNoteList != null ? mSwitchNote.mSwitchNoteList : new ArrayList<SwitchNote>();
								}else{
									// Server-side failure: the server's message is shown if it is
									// non-empty, otherwise the generic load error.
									Message msg = new Message();
									msg.what = ERROR_DETAIL;
									if(mSwitchNote.mState != null && mSwitchNote.mState.errorMsg != null && !mSwitchNote.mState.errorMsg.equals("")){
										msg.obj = mSwitchNote.mState.errorMsg;
									}else{
										msg.obj = mContext.getString(R.string.load_error);
									}
									mHandler.sendMessage(msg);
								}
							}else{
								mHandler.sendEmptyMessage(ERROR_DETAIL);
							}
						} catch (ThinkchatException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = TIMEOUT_ERROR;
							msg.obj = mContext.getString(R.string.timeout);
							mHandler.sendMessage(msg);
						}

						// page stays null on every failure path, so the response and paging flag
						// captured before the request are put back.
						if(page == null){
							mSwitchNote = last;
							mNoMore = noMore;
						}

						// LOAD_MORE sends the page to HOMETAB_LIST_LOAD_FINISH for appending and
						// falls through to HOMETAB_REFRESH_FINISH with null. That message only
						// clears mIsRefreshing and ends the pull animation without replacing the
						// list. LOAD_REFRESH passes its page there to replace the list.
						switch(loadType){
							case LOAD_DEFAULT:
								mHandler.sendMessage(mHandler.obtainMessage(HOMETAB_LOAD_FINISH, page));
								break;
							case LOAD_MORE:
								mHandler.sendMessage(mHandler.obtainMessage(HOMETAB_LIST_LOAD_FINISH, page));
							case LOAD_REFRESH:
								mHandler.sendMessage(mHandler.obtainMessage(HOMETAB_REFRESH_FINISH, loadType == LOAD_REFRESH ? page : null));
								break;
						}
					};
				}.start();
			};
		}.start();
	}

	/**
	 * Redraws the list. The first call after a response creates the adapter over mSwitchNoteList
	 * and adds the footer; later calls only notify the adapter. Before any response has arrived it
	 * does nothing.
	 */
	protected void updateListView(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else if(mSwitchNote != null){
			if(mSwitchNoteList != null && mSwitchNoteList.size() != 0){
				mListView.setVisibility(View.VISIBLE);
			}

			mAdapter = new SwitchNoteAdapter(mContext,mSwitchNoteList);
			// The footer is added only once, and its text shows whether more pages can be loaded.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hometab_listview_footer, null);
				ProgressBar progress = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
				progress.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);

				if(mNoMore){
					TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
					txt.setText(mContext.getString(R.string.no_more_data));
				}else{
					TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
					txt.setText(mContext.getString(R.string.add_more));
				}
			}else{
				if(mNoMore){
					TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
					txt.setText(mContext.getString(R.string.no_more_data));
				}else{
					TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
					txt.setText(mContext.getString(R.string.add_more));
				}
			}

			mListView.setAdapter(mAdapter);
		}
	}

	private void showMoreDialog(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.friend_list_dialog, null);
		// A minimum width wider than the screen makes the sheet fill the dialog width.
		layout.setMinimumWidth(10000);

		//  level listView
		ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
		listView.setCacheColorHint(Color.TRANSPARENT);

		String[] levelArray = mContext.getResources().getStringArray(R.array.buy_ticket_more_array);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				dlg.dismiss();
				// The tapped position picks the action. 0 opens the filter screen, and 1 and 2
				// publish buy or sell tickets. 3 publishes an org price, except for user type 2. 4
				// and 5 publish switch or buyback notes, for user type 0 only.
				switch(position){
					case 0:
						Intent filterIntent = new Intent(mContext, BuyTicketFilterActivity.class);
						filterIntent.putExtra("title", "回购信息筛选");
						filterIntent.putExtra("type", BuyTicketFragment.BUYBACK_FILTER_QUESET);
						startActivity(filterIntent);
						break;
					case 1:
						Intent pubBuyTicketIntent = new Intent(mContext,PublishBuySellTicketActivity.class);
						pubBuyTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.BUY_TICKET);
						startActivity(pubBuyTicketIntent);
						break;
					case 2:
						Intent pubSellTicketIntent = new Intent(mContext,PublishBuySellTicketActivity.class);
						pubSellTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.SELL_TICKET);
						startActivity(pubSellTicketIntent);
						break;
					case 3:
						if(Common.getLoginResult(mContext).userType == 2){
							Toast.makeText(mContext, R.string.publish_org_tip, Toast.LENGTH_SHORT).show();
						}else{
							Intent pubOrgIntent = new Intent(mContext,PublishOrgPriceActivity.class);
							startActivity(pubOrgIntent);
						}
						break;
					case 4:
						if(Common.getLoginResult(mContext).userType == 0){
							Intent switchIntent = new Intent(mContext,PublishSwitchBuybackActivity.class);
							switchIntent.putExtra("ticketType", PublishSwitchBuybackActivity.SWITCH_NOTE);
							startActivity(switchIntent);
						}else{
							Toast.makeText(mContext, R.string.publish_switch_tip, Toast.LENGTH_SHORT).show();
						}
						break;
					case 5:
						if(Common.getLoginResult(mContext).userType == 0){
							Intent buyIntent = new Intent(mContext,PublishSwitchBuybackActivity.class);
							buyIntent.putExtra("ticketType", PublishSwitchBuybackActivity.BUY_BACK);
							startActivity(buyIntent);
						}else{
							Toast.makeText(mContext, R.string.publish_buyback_tip, Toast.LENGTH_SHORT).show();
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
		// The sheet is anchored to the bottom of the window with no horizontal offset.
		lp.x = 0;
		lp.y = -1000;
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
		// Matches the registration in onActivityCreated; the ads view is dismissed too.
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
		}
		if(mAdsLayout != null){
			mAdsLayout.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// User type 1 cannot open note details.
		if(Common.getLoginResult(mContext).userType == 1){
			return;
		}
		// Position 0 is the header, so note i sits at i+1; taps on the footer fall past the list
		// size and are ignored.
		if(position >= 1 && position-1 < mSwitchNoteList.size()){
			Intent buyTicketIntent = new Intent(mContext,SwitchBuybackDetailActivity.class);
			buyTicketIntent.putExtra("switchNote", mSwitchNoteList.get(position-1));
			buyTicketIntent.putExtra("ticketType", SwitchBuybackDetailActivity.BUY_BACK_DETAIL);
			startActivity(buyTicketIntent);
		}
	}

	/**
	 * Runs on the looper of the thread that creates the fragment; every list and view change
	 * coming from the loader threads passes through here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case HOMETAB_DOREFRESH:
					// A pull while a load is running only ends the pull animation, so two requests
					// never overlap.
					if(mIsRefreshing){
						mContainer.onRefreshComplete();
					}else{
						mIsRefreshing = true;
						getList(LOAD_REFRESH);
					}
					break;
				case HOMETAB_REFRESH_FINISH:
					// A null obj, from a failed load or the load-more fallthrough, leaves the list
					// as it was but still redraws.
					mIsRefreshing = false;
					mContainer.onRefreshComplete();
					if(msg.obj != null){
						mSwitchNoteList.clear();
						mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
					}
					updateListView();
					break;
				// Shows the spinner in the footer passed by the scroll listener before the next
				// page is requested. While a load runs (it ends with HOMETAB_REFRESH_FINISH) no
				// other starts.
				case HOMETAB_LIST_LOAD_MORE:
					if(mIsRefreshing){
						break;
					}
					mIsRefreshing = true;
					LinearLayout footview = (LinearLayout) msg.obj;

					ProgressBar progress = (ProgressBar) footview
							.findViewById(R.id.hometab_addmore_progressbar);
					progress.setVisibility(View.VISIBLE);

					TextView more = (TextView) footview
							.findViewById(R.id.hometab_footer_text);
					more.setText(mContext.getString(R.string.add_more_loading));

					getList(LOAD_MORE);
					break;
				case HOMETAB_LIST_LOAD_FINISH:
					// Appends the next page to the shared list and resets the footer to idle, then
					// shows no more data if the last page was reached.
					if(msg.obj != null){
						mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
					}
					if (mFootView != null) {
						ProgressBar progress2 = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
						progress2.setVisibility(View.GONE);

						TextView more2 = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
						more2.setText(R.string.add_more);
					}

					if(mNoMore){
						TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
						txt.setText(mContext.getString(R.string.no_more_data));
					}else{
						TextView txt = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
						txt.setText(mContext.getString(R.string.add_more));
					}

					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					break;
				// Replaces the list and closes the progress dialog.
				case HOMETAB_LOAD_FINISH:
					hideProgressDialog();
					if(msg.obj != null){
						mSwitchNoteList.clear();
						mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
					}
					updateListView();
					break;
				case LOAD_DIALOG:
					String dialogMsg = (String) msg.obj;
					showProgressDialog(dialogMsg);
					break;
				case NETWORK_NOT_AVAILABLE:
					hideProgressDialog();
					Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
					break;
				case TIMEOUT_ERROR:
					hideProgressDialog();
					String message = (String) msg.obj;
					if (message == null || message.equals("")) {
						message = mContext.getString(R.string.timeout);
					}
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				// Sent without obj when the response is null, in which case the generic load error
				// is shown.
				case ERROR_DETAIL:
					hideProgressDialog();
					String error_Detail = (String) msg.obj;
					if (error_Detail == null || error_Detail.equals("")) {
						Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};

	@Override
	public void onChangeState(MyPullToRefreshListView container,
							  int state) {
		// The last-update label is refreshed on every state change, but only entering the
		// refreshing state starts a load.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state)
		{
			// refreshing
			case MyPullToRefreshListView.STATE_REFRESHING:
				mHandler.sendEmptyMessage(HOMETAB_DOREFRESH);
				break;
		}
	}
}
