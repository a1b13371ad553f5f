/*
 * Shows a paged list of switch notes in a pull-to-refresh list, with an ads header, a load-more
 * footer and a bottom sheet of filter and publish actions. Each load runs getList on background
 * threads. getList fetches one page with the current filter fields and posts the result to
 * mHandler. mHandler then replaces or extends mSwitchNoteList and calls updateListView or notifies
 * the adapter. A pull-down and a scroll to the bottom both pass through mHandler, where
 * mIsRefreshing keeps a second load from starting while one runs. Broadcasts either change the
 * filter and reload, or copy a changed collect value into a listed note.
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

public class SwitchNoteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener {
	public static final String ACTION_REFRESH_USER = "com.briratro.intent.action.ACTION_REFRESH_USER"; 
	public static final String ACTION_REFRESH_SWITCH_LIST = "com.briratro.intent.action.ACTION_REFRESH_SWITCH_LIST";
	public static final String ACTION_REFRESH_SWITCH_LOCALDATA = "com.briratro.intent.action.ACTION_REFRESH_SWITCH_LOCALDATA";

	/**
	 * Pull-to-refresh container; its inner list is mListView, and its state changes reach
	 * onChangeState.
	 */
	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private TextView mRefreshViewLastUpdated;
	private SwitchNoteAdapter mAdapter;
	private LinearLayout mFootView;
	/**
	 * Set when a pull-down or load-more starts and cleared when MSG_ON_REFRESH_COMPLETE is
	 * handled; read and written only inside mHandler's cases.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Becomes true once the last page fetched reaches the server's totalPage, or the reply has no
	 * page info. It stops the scroll listener from asking for more and chooses the footer text.
	 */
	private boolean mNoMore = false;
	/**
	 * Rows behind the adapter. Only mHandler's cases and the local-data broadcast change it, and
	 * each change is followed by updateListView or a notify.
	 */
	private List<SwitchNote> mSwitchNoteList = new ArrayList<SwitchNote>();
	/**
	 * Last stored server reply. Its page info decides the next load-more page, and while it is
	 * null updateListView builds no adapter.
	 */
	private SwitchNoteList mSwitchNote;
	AdsView mAdsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_ticket_layout,
    			container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_USER);
		filter.addAction(ACTION_REFRESH_SWITCH_LIST);
		filter.addAction(ACTION_REFRESH_SWITCH_LOCALDATA);
		// From API 33 the flagged form is used, with RECEIVER_NOT_EXPORTED so other apps cannot
		// deliver these actions to mReceiver.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}

		mContainer.clickrefresh();
	}
	
	@Override
	void setupViews(View contentView) {
		// 0 means no right-button image; only mType 1 gets the button that opens showMoreDialog.
		int rightBtnSrcID = 0;
		if(SubIndexActivity.mType == 1)
			rightBtnSrcID = R.drawable.more_btn;
		
        mRefreshViewLastUpdated = (TextView) contentView.findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView)contentView.findViewById(R.id.container);
		
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		mContainer.setOnChangeStateListener(this);
		
		// For userType 2 the whole list is hidden and the more button is dropped, even when mType
		// is 1.
		if(Common.getLoginResult(mContext).userType == 2){
			mContainer.setVisibility(View.GONE);
			rightBtnSrcID = 0;
		}

		setTitleContent(R.drawable.back_btn, rightBtnSrcID, mContext.getString(R.string.switch_note));
        mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View headerView = inflater.inflate(R.layout.info_header, null); 
    	// The header takes list position 0, so onItemClick shifts positions by one, and the bottom
    	// test in the scroll listener counts it.
    	mListView.addHeaderView(headerView);
    	mAdsLayout = (AdsView)headerView.findViewById(R.id.ads_layout);
		mAdsLayout.getAdsList("resale");
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {          
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                switch (scrollState) {  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                    //判断滚动到底部  
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    	// getCount includes the header and, once added, the footer. For example, a
                    	// header, 20 notes and a footer give 22, so the load starts when position
                    	// 21, the footer, is visible. mFootView stays null until updateListView
                    	// makes the first adapter, so no load-more runs before a first reply
                    	// arrives.
                    	if(!mNoMore && mFootView != null){
                    		//加载更多
                    		Message message = new Message();
							message.what = MSG_ON_LOAD_MORE;
							message.obj = mFootView;
							mHandler.sendMessage(message);
                    	}
                    }  
                    break;  
                default:  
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
			getActivity().finish();
			break;
		case R.id.right_btn:
			showMoreDialog(mContext);
			break;
		}
	}
	
	/**
	 * Filter values passed to every fetch. They are empty strings until a filter broadcast sets
	 * them, and each keeps its value until a later filter supplies a non-null one.
	 */
	private String city = "";
	private String dir = "";
	private String attr = "";
	private String taxType = "";
	private String price = "";
	private String date = "";
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_REFRESH_SWITCH_LIST)){

				// Without a filter extra every field is kept and the list only reloads. A null
				// field keeps its previous value, so a field is cleared only by sending an empty
				// string.
				BuyTicket filter = (BuyTicket)intent.getSerializableExtra("filter");
				if(filter != null){
					if(filter.city != null)
						city = filter.city;
					if(filter.action != null)
						dir = filter.action;
					if(filter.attr != null)
						attr = filter.attr;
					if(filter.taxType != null)
						taxType = filter.taxType;
					if(filter.price != null)
						price = filter.price;
					if(filter.days != null)
						date = filter.days;
				}
		
				mContainer.clickrefresh();
			}
			else if(action.equals(ACTION_REFRESH_SWITCH_LOCALDATA)){
				// Matches the listed note by id and copies only its collect value, stopping at the
				// first match; a note that is not in the list is ignored.
				SwitchNote note = (SwitchNote)intent.getSerializableExtra("data");
				int i;
				for(i=0; i<mSwitchNoteList.size(); i++){
					if(mSwitchNoteList.get(i).id.equals(note.id)){
						mSwitchNoteList.get(i).collect = note.collect;
						updateListView();
						break;
					}
				}
			}
		}
	};
	
	/**
	 * @param loadType 501 普通加载
	 */
	private void getList(final int loadType){
		// The network check runs on one background thread and the fetch on a second thread started
		// from it; results reach the views only through mHandler messages.
		Thread thread = new Thread(){
			@Override
			public void run(){
				// Offline, no request is made. The same finishing messages as after a fetch are
				// sent, with no list, so the progress UI resets, and then the network-error toast
				// follows.
				if(!Common.verifyNetwork(mContext)){
					switch (loadType) {
		  				case LOAD_TYPE_NORMAL: {
		  					mHandler.sendEmptyMessage(MSG_ON_DISMISS_PROGRESS_DIALOG);
		  					break;
		  				}
		  				// No break: a load-more falls through and also sends
		  				// MSG_ON_REFRESH_COMPLETE, which clears mIsRefreshing.
		  				case LOAD_TYPE_MORE: {
		  					mHandler.sendEmptyMessage(MSG_ON_FLASH_FOOT_VIEW);
		  				}
		  				case LOAD_TYPE_PULL_DOWN: {
		  					mHandler.sendEmptyMessage(MSG_ON_REFRESH_COMPLETE);
		  					break;
		  				}
					}
					mHandler.sendEmptyMessage(MSG_ON_NETWORK_ERROR); 
					return;
				}
				
				new Thread(){
	  				@Override
	  				public void run(){
	  					// A failed request keeps the paging state of the last page loaded; a
	  					// successful one hands its page to mHandler, which fills the list.
	  					SwitchNoteList last = mSwitchNote;
	  					boolean noMore = mNoMore;
	  					List<SwitchNote> page = null;
	  					try{
	  						// Pages start at 1. Normal and pull-down loads always ask for page 1,
	  						// whose result then replaces the whole list.
	  						int currentPage = 1;
	  						switch (loadType) {
								case LOAD_TYPE_NORMAL: {
									currentPage = 1;
									break;
								}
								case LOAD_TYPE_PULL_DOWN:{
									currentPage = 1;
									break;
								}
								case LOAD_TYPE_MORE:{
								    // The next page follows the last stored reply: with
								    // currentPage 2 of totalPage 5, page 3 is requested. Without
								    // page info the request stays at page 1.
								    if (mSwitchNote != null && mSwitchNote.mPageInfo != null){
								    	currentPage = mSwitchNote.mPageInfo.currentPage + 1;
								    	// This early value is recomputed after a successful reply
								    	// and put back after a failed one.
								    	if (currentPage >= mSwitchNote.mPageInfo.totalPage) {
										    mNoMore = true;	
									    } else {
										    mNoMore = false;								
									    }
								    }
							    	break;
							    }
	  						}

							// mSwitchNote is replaced on every call; on an error it is put back
							// below, so the next load-more computes its page from the last page
							// loaded.
							mSwitchNote = Common.getThinkchatInfo().getSwitchNoteList(city, dir, attr, taxType, price, date, currentPage);
			  				// A null reply, a reply without state, or a nonzero state code leaves
			  				// page null, so the saved paging state is restored below.
			  				if (mSwitchNote != null) {
								if (mSwitchNote.mState != null &&
										 mSwitchNote.mState.code == 0) {
									
									if (mSwitchNote.mPageInfo != null) {
										// With totalPage 3, a request for page 3 sets mNoMore and
										// the footer shows the no-more text. Without page info,
										// further pages cannot be known, so loading stops.
										if (currentPage >= mSwitchNote.mPageInfo.totalPage) {
											mNoMore = true;						
										} else {
											mNoMore = false;								
										}
									} else {
										mNoMore = true;
									}
									
									// A success with no list still yields an empty page rather
									// than null, so an empty reply clears the rows on refresh
									// instead of counting as a failure.
									page = mSwitchNote.mSwitchNoteList != null ? mSwitchNote.mSwitchNoteList : new ArrayList<SwitchNote>();
								}
								else {
									// The server's error text is preferred; missing or empty text
									// falls back to the generic load-error string.
									Message msg = new Message();
									msg.what = MSG_ON_CON_ERROR;
									if (mSwitchNote.mState != null &&
											mSwitchNote.mState.errorMsg != null &&
											!mSwitchNote.mState.errorMsg.equals("")) {
										msg.obj = mSwitchNote.mState.errorMsg;
									} else {
										msg.obj = mContext.getString(R.string.load_error);
									}
									mHandler.sendMessage(msg);
								}
			   					
			  				} else {
			  					// Sent without text, so the handler shows its own load-error
			  					// string.
			  					mHandler.sendEmptyMessage(MSG_ON_CON_ERROR);
			  				}
						} catch (ThinkchatException e) {
							e.printStackTrace();
							// Any ThinkchatException from the fetch is reported as a timeout
							// toast, and page stays null.
							Message msg = new Message();
							msg.what = MSG_ON_TIME_OUT;
							msg.obj = mContext.getString(R.string.timeout);
							mHandler.sendMessage(msg);
						}
		  				if (page == null) {
		  					mSwitchNote = last;
		  					mNoMore = noMore;
		  				}
		  				
		  				// Every case below passes page, which may be null; a null page leaves
		  				// mSwitchNoteList as it is, so a failure only resets the progress UI.
		  				switch (loadType) {
		  				case LOAD_TYPE_NORMAL: {
		  					mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_DISMISS_PROGRESS_DIALOG, page));
		  					break;
		  				}
		  				// Falls through like the offline path. The new page arrives in
		  				// MSG_ON_FLASH_FOOT_VIEW, and the following MSG_ON_REFRESH_COMPLETE
		  				// carries null, so it only clears mIsRefreshing and does not replace the
		  				// list.
		  				case LOAD_TYPE_MORE: {
		  					mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_FLASH_FOOT_VIEW, page));
		  				}
		  				case LOAD_TYPE_PULL_DOWN: {
		  					mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_REFRESH_COMPLETE, loadType == LOAD_TYPE_PULL_DOWN ? page : null));
		  					break;
		  				}
		  				}
					}
				}.start();
			}
		};
		
		thread.start();
	}

	/**
	 * The load type picks the requested page and the handler message that delivers the result.
	 */
	private static final int LOAD_TYPE_NORMAL    = 501;//普通加载
	private static final int LOAD_TYPE_PULL_DOWN = 502;//下拉刷新
	private static final int LOAD_TYPE_MORE      = 503;//加载更多

	/**
	 * Values of msg.what for mHandler; load types travel only as getList's parameter.
	 */
	private static final int MSG_ON_LOAD_MORE               = 11105;
	private static final int MSG_ON_FLASH_FOOT_VIEW         = 11106;
	private static final int MSG_ON_SHOW_PROGRESS_DIALOG    = 11112;
	private static final int MSG_ON_DISMISS_PROGRESS_DIALOG = 11113;
	private static final int MSG_ON_OPERATION_PULL_DOWN     = 11117;
	private static final int MSG_ON_REFRESH_COMPLETE        = 11118;
	private static final int MSG_ON_NETWORK_ERROR           = 11306;
	private static final int MSG_ON_TIME_OUT                = 11307;
	private static final int MSG_ON_CON_ERROR               = 11818;

	/**
	 * Every view and list change happens here. The worker threads only post messages, so the list,
	 * footer and adapter are touched on this handler's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case MSG_ON_SHOW_PROGRESS_DIALOG: {
				String dialogMsg = (String)msg.obj;
				showProgressDialog(dialogMsg);
				break;
			}
			// Normal loads replace the rows here; a null page from a failure keeps the rows
			// already shown.
			case MSG_ON_DISMISS_PROGRESS_DIALOG: {
				hideProgressDialog();
				if (msg.obj != null) {
					mSwitchNoteList.clear();
					mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
				}
				updateListView();
				break;
			}
			case MSG_ON_OPERATION_PULL_DOWN: {
				// A second pull while a load is running only closes the pull header, so two
				// loads never overlap.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getList(LOAD_TYPE_PULL_DOWN);
				}
				break;
			}
			// Ends every pull-down and load-more, successful or not, so mIsRefreshing is cleared
			// before the next load. Only a pull-down carries a page here; a load-more sends null.
			case MSG_ON_REFRESH_COMPLETE: {
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				if (msg.obj != null) {
					mSwitchNoteList.clear();
					mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
				}
				updateListView();
				break;
			}
			case MSG_ON_TIME_OUT: {
				hideProgressDialog();
				String error_Detail = (String)msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					error_Detail = mContext.getString(R.string.timeout);
				}	
				Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				break;
			}
			case MSG_ON_CON_ERROR: {
				hideProgressDialog();
				String error_Detail = (String)msg.obj;
				if(error_Detail == null || error_Detail.equals("")){
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
			case MSG_ON_NETWORK_ERROR: {
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			}
			case MSG_ON_LOAD_MORE: {
				// While a load runs (each ends with MSG_ON_REFRESH_COMPLETE) no second one starts,
				// so the same page is not requested twice.
				if (mIsRefreshing) {
					break;
				}
				mIsRefreshing = true;
				// The footer comes from the scroll listener's message. Its spinner and loading
				// text stay until MSG_ON_FLASH_FOOT_VIEW resets them.
				LinearLayout footView = (LinearLayout)msg.obj;
				ProgressBar pb = (ProgressBar)footView.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE); 
				TextView more = (TextView)footView.findViewById(R.id.hometab_footer_text); 
				more.setText(mContext.getString(R.string.add_more_loading)); 
				//加载更多操作
				getList(LOAD_TYPE_MORE);
				break;
			}
			case MSG_ON_FLASH_FOOT_VIEW: {
				// Appends the next page after the rows already shown; a null page from a failure
				// adds nothing.
				if (msg.obj != null) {
					mSwitchNoteList.addAll((List<SwitchNote>) msg.obj);
				}
				if (mFootView != null) {
					ProgressBar pb = (ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar);
				    pb.setVisibility(View.GONE);
				    TextView more = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
				    more.setText(R.string.add_more);
				}
				// Replaces the text set just above, using the paging state the fetch left behind;
				// after a failure that is the restored earlier state.
				if (mNoMore) {
					((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
				} else {
					((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			}
			}
		}
	};
	
	/**
	 * Once an adapter exists, a notify is enough. Before that, nothing is shown until a reply is
	 * stored in mSwitchNote, so a failed first load leaves the list without an adapter.
	 */
	protected void updateListView() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}else{
			if(mSwitchNote != null){
				//设置数据
				if(mSwitchNoteList != null && mSwitchNoteList.size() != 0){
					mListView.setVisibility(View.VISIBLE);
				}
				
				mAdapter = new SwitchNoteAdapter(mContext ,mSwitchNoteList);
				// The footer is added before setAdapter, which ListView on older Android versions
				// requires for footers.
				if (mListView.getFooterViewsCount() == 0) {	
					mFootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hometab_listview_footer, null); 
					((ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE); 
					mListView.addFooterView(mFootView);
					if (mNoMore) {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
					} else {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
					}									
				} else {
					if (mNoMore) {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
					} else {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
					}
				}
				
				mListView.setAdapter(mAdapter);
			}
		}
	}
	
	/**
	 * The rows come from R.array.buy_ticket_more_array through LevelAdapter, and the switch below
	 * acts on the clicked position alone.
	 */
	private void showMoreDialog(Context context){
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.friend_list_dialog, null);
	    layout.setMinimumWidth(10000);

	    ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
	    listView.setCacheColorHint(Color.TRANSPARENT);
	    String levelArray[] = mContext.getResources().getStringArray(R.array.buy_ticket_more_array);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.dismiss();
				Intent intent;
				// The sheet is dismissed before the switch, so a blocked choice shows its toast
				// after the sheet is already gone.
				switch(position){
				case 0: //筛选信息
					intent = new Intent(mContext, BuyTicketFilterActivity.class);
					intent.putExtra("title", "转帖信息筛选");
					intent.putExtra("type", BuyTicketFragment.SWITCH_FILTER_QUESET);
					startActivity(intent);
					break;
					
				case 1: //我要求购
					intent = new Intent(mContext, PublishBuySellTicketActivity.class);
					intent.putExtra("ticketType", PublishBuySellTicketActivity.BUY_TICKET);
					startActivity(intent);
					break;
					
				case 2: //我要出售
					intent = new Intent(mContext, PublishBuySellTicketActivity.class);
					intent.putExtra("ticketType", PublishBuySellTicketActivity.SELL_TICKET);
					startActivity(intent);
					break;
					
				case 3: //我有组织价
					// userType 2 may not publish an organisation price; the switch and buyback
					// entries below need userType 0.
					if(Common.getLoginResult(mContext).userType == 2){
						Toast.makeText(mContext, R.string.publish_org_tip, Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(mContext, PublishOrgPriceActivity.class);
					startActivity(intent);
					break;
				case 4: //我有转帖内容
					if(Common.getLoginResult(mContext).userType != 0){
						Toast.makeText(mContext, R.string.publish_switch_tip, Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(mContext, PublishSwitchBuybackActivity.class);
					intent.putExtra("ticketType", PublishSwitchBuybackActivity.SWITCH_NOTE);
					startActivity(intent);
					break;
				case 5: //我有回购内容
					if(Common.getLoginResult(mContext).userType != 0){
						Toast.makeText(mContext, R.string.publish_buyback_tip, Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(mContext, PublishSwitchBuybackActivity.class);
					intent.putExtra("ticketType", PublishSwitchBuybackActivity.BUY_BACK);
					startActivity(intent);
					break;
				}
			}
	    });
	    LevelAdapter adapter = new LevelAdapter(mContext, levelArray);
	    listView.setAdapter(adapter);
	    
	    Button cancelBtn = (Button)layout.findViewById(R.id.cancelbtn);
	    cancelBtn.setText(mContext.getString(R.string.cancel));
	    cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
	    });
	    
	    // The window is placed at the bottom and closes on an outside touch or on back.
	    Window w = dlg.getWindow();
	    WindowManager.LayoutParams lp = w.getAttributes();
	    lp.x = 0;
	    lp.y = -1000;
	    lp.gravity = Gravity.BOTTOM;
	    dlg.onWindowAttributesChanged(lp);
	    dlg.setCanceledOnTouchOutside(true);
	    dlg.setCancelable(true);
	    dlg.setContentView(layout);
	    dlg.show();
	}
	
	/**
	 * Undoes the registration from onActivityCreated and dismisses the ads view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mReceiver != null)
			mContext.unregisterReceiver(mReceiver);
		if (mAdsLayout != null)
			mAdsLayout.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(Common.getLoginResult(mContext).userType != 1){
			// Position 0 is the header, and positions past the notes belong to the footer;
			// position 3, for example, opens the note at index 2. Users of userType 1 open
			// nothing.
			if (position < 1 || position-1 >= mSwitchNoteList.size()) {
				return;
			}

			Intent buyTicketIntent = new Intent(mContext, SwitchBuybackDetailActivity.class);
			buyTicketIntent.putExtra("switchNote", mSwitchNoteList.get(position-1)); 
			buyTicketIntent.putExtra("ticketType", SwitchBuybackDetailActivity.SWITCH_NOTE_DETAIL);
			startActivity(buyTicketIntent);
		}
	}
	

	/**
	 * The refresh-time label updates on every state change, but only STATE_REFRESHING starts a
	 * load, through MSG_ON_OPERATION_PULL_DOWN.
	 */
	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime()); 
		switch (state) {
	 		case MyPullToRefreshListView.STATE_REFRESHING: {
				mHandler.sendEmptyMessage(MSG_ON_OPERATION_PULL_DOWN);
	 			break;
	 		}
		}
	}
}
