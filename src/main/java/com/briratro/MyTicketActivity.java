/*
 * Shows the user's warning tickets as a pull-to-refresh list. When the activity is started with
 * the is_search extra, it shows a search page over the same list instead. Loads run on background
 * threads in getList, which post numbered messages to mHandler. The handler, on the main thread,
 * changes mTicketNumList (the list the adapter holds) and resets the progress dialog, pull header
 * and footer. Page-1 loads replace the list and load-more appends to it, with mTicketNum keeping
 * the last response's paging data for the next page. A delete on the search page broadcasts
 * REFRESH_TICKET_LIST so the main page reloads, since the main page's receiver stays registered
 * until onDestroy.
 */
package com.briratro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.adapter.TicketNumAdapter;
import com.briratro.entity.AppState;
import com.briratro.entity.TicketNumEntity;
import com.briratro.entity.TicketNumList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.listener.ItemButtonClickListener;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预警票据 
 */
public class MyTicketActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener {
	
	/**
	 * 刷新票据列表
	 */
	public static final String REFRESH_TICKET_LIST = "com.briratro.intent.action.REFRESH_TICKET_LIST";
	
	/**
	 * Wraps the ListView; its refresh state changes arrive in onChangeState, and onRefreshComplete
	 * closes its header.
	 */
	private MyPullToRefreshListView mContainer;
	
	private ListView mListView;
	private LinearLayout mFootView;
	
	private TextView mRefreshViewLastUpdated;
	
	private TicketNumAdapter mAdapter;
	/**
	 * True from a pull refresh's start (11117) until its completion message (11118); a second pull
	 * while it is set only closes the header instead of starting another load.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Set on the loader thread from the paging data before the completion message is sent, and
	 * read by the handler's 11106 case to choose the footer text.
	 */
	private boolean mNoMore = false;
	
	/**
	 * The same list object the adapter holds; only handler cases add to, clear or remove from it,
	 * all on the main thread.
	 */
	private List<TicketNumEntity> mTicketNumList = new ArrayList<TicketNumEntity>();
	final int MSG_FOLLOW_SUCCESS = 11;
	/**
	 * MSG_DELETE_SUCCESS carries the removed row's index in arg1 and the server's text in obj.
	 */
	final int MSG_DELETE_SUCCESS = 12;
	
	/**
	 * Last page response, written on the loader thread; its mPageInfo.currentPage is the base for
	 * the next load-more page, and a null response makes the next load-more ask for page 1.
	 */
	private TicketNumList mTicketNum;
	
	int single_length = 8;
	
	/**
	 * 是否是搜索页面
	 */
	boolean mIsSearch = false;
	
	/**
	 * 搜索关键字
	 */
	String mSearchKeyword = "";
	
	/**
	 * 搜索框
	 */
	EditText mSearchEdit;
	
	String mTicketNumber;
	
	/**
	 * Runs on the main thread, so every view and list change posted from the loader and delete
	 * threads happens here; obj carries a dialog text, an error text or a loaded page, depending
	 * on what.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows a progress dialog whose text is in obj.
                case 11112: {
                    String dialogMsg = (String) msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                }

                // No network; getList sends this after its own empty completion message, and
                // deleteTicket sends it alone, so it also closes the dialog deleteTicket opened.
                case 11306:
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                // Sent when the service call throws; obj holds the timeout text, and an empty obj
                // falls back to the same text.
                case 11307: {
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;
                    if (error_Detail == null || error_Detail.equals("")) {
                        error_Detail = mContext.getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                    break;
                }
                // The service answered with a nonzero code or with nothing; shows its error text,
                // or load_error when none came.
                case 11818: {
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;
                    if (error_Detail != null && !error_Detail.equals("")) {
                        Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Load-more finished: resets the footer, then appends the page.
                case 11106:
                    if (mFootView != null) {
                        ((ProgressBar) (mFootView.findViewById(R.id.hometab_addmore_progressbar))).setVisibility(View.GONE);
                        ((TextView) (mFootView.findViewById(R.id.hometab_footer_text))).setText(R.string.add_more);

                        if (mNoMore) {
                            ((TextView) (mFootView.findViewById(R.id.hometab_footer_text))).setText(mContext.getString(R.string.no_more_data));
                        }
                        else {
                            ((TextView) (mFootView.findViewById(R.id.hometab_footer_text))).setText(mContext.getString(R.string.add_more));
                        }
                    }
                    // msg.obj is the loaded page, or null when the load failed.
                    if (msg.obj != null) {
                        mTicketNumList.addAll((List<TicketNumEntity>) msg.obj);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Pull refresh start from onChangeState; mIsRefreshing keeps a second pull from
                // starting a parallel page-1 load.
                case 11117: // 下拉刷新
                    if (mIsRefreshing) {
                        mContainer.onRefreshComplete();
                    }
                    else {
                        mIsRefreshing = true;
                        getList(502, mSearchKeyword);
                    }
                    break;
                // Ends a pull refresh (502) or a load-more (503); for 503 obj is null, so the list
                // is kept and only the header is closed and the adapter notified.
                case 11118: // 解析完成
                    mIsRefreshing = false;
                    mContainer.onRefreshComplete();
                    if (msg.obj != null) {
                        mTicketNumList.clear();
                        mTicketNumList.addAll((List<TicketNumEntity>) msg.obj);
                    }
                    updateListView();
                    break;
                // Ends a search (501): hides the dialog searchTicket opened and replaces the
                // results; with a null obj the old results stay.
                case 11113: // 解析完成
                    hideProgressDialog();
                    if (msg.obj != null) {
                        mTicketNumList.clear();
                        mTicketNumList.addAll((List<TicketNumEntity>) msg.obj);
                    }
                    updateListView();
                    break;
                // Footer tap: obj is the footer layout; shows its spinner and asks for the next
                // page with the current keyword.
                case 11105: // 点击底部下拉加载
                    LinearLayout footView = (LinearLayout) msg.obj;
                    ProgressBar bar = (ProgressBar) footView.findViewById(R.id.hometab_addmore_progressbar);
                    bar.setVisibility(View.VISIBLE);
                    TextView more = (TextView) footView.findViewById(R.id.hometab_footer_text);
                    more.setText(mContext.getString(R.string.add_more_loading));
                    getList(503, mSearchKeyword);
                    break;	
                // Shows the server text, or a default, then reloads the list through the
                // container.
                case MSG_FOLLOW_SUCCESS: {
                    hideProgressDialog();
                    String ret = (String) msg.obj;
                    if (!TextUtils.isEmpty(ret)) {
                        Toast.makeText(mContext, ret, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                    }

                    // 更新；
                    mContainer.clickrefresh();
                    break;
                }
                case MSG_DELETE_SUCCESS: {
                    hideProgressDialog();
                    String ret = (String) msg.obj;
                    if (!TextUtils.isEmpty(ret)) {
                        Toast.makeText(mContext, ret, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                    }
                    
                    // The index the item button reported, which mListener also used to read the
                    // ticket id; it must still match mTicketNumList when this runs.
                    int position = msg.arg1;
                    mTicketNumList.remove(position);
                    updateListView();
                    // 搜索页面删除后通知我的预警票据刷新
                    if (mIsSearch) {
                        sendBroadcast(new Intent(REFRESH_TICKET_LIST));
                    }
                    break;
                }
            }

        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_layout);
		// Read before setupViews, which builds the title and header from it.
		mIsSearch = getIntent().getBooleanExtra("is_search", false);
		setupViews();
	}
	
	private void setupViews() {
		String title = "我的预警票据";
		int rightSrc = R.drawable.title_add_btn;
		if(mIsSearch){
			title = "搜索预警票据";
			rightSrc = 0;
		}
		setTitleContent(R.drawable.back_btn, rightSrc, title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);

		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);

		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		mContainer.setOnChangeStateListener(this);
		
		// The header row sits at list position 0, which onItemClick treats as the search entry on
		// the main page.
		View headerView =  LayoutInflater.from(mContext).inflate(R.layout.search_header_layout, null);
		headerView.findViewById(R.id.create_group).setVisibility(View.GONE);
		mListView.addHeaderView(headerView);
		// Search page: turns the header into a number-only keyword field with a 搜索 button
		// (cancelbtn, handled in onClick), and attaches the empty adapter at once, since no load
		// runs until a search.
		if(mIsSearch){
			headerView.findViewById(R.id.contentView).setVisibility(View.GONE);
			headerView.findViewById(R.id.keyword).setVisibility(View.VISIBLE);
			updateListView();
			mSearchEdit = (EditText) headerView.findViewById(R.id.keyword);
			mSearchEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			mSearchEdit.setHint("搜索票号");
			headerView.findViewById(R.id.cancelbtn).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.cancelbtn).setOnClickListener(this);
			headerView.findViewById(R.id.cancelbtn).setBackgroundResource(R.drawable.selector_btn);
			((Button) headerView.findViewById(R.id.cancelbtn)).setText("搜索");
			((Button) headerView.findViewById(R.id.cancelbtn)).setTextColor(getResources().getColor(R.color.white));
			
		}else {
			((TextView) headerView.findViewById(R.id.contentView)).setHint("搜索票号");
			// Main page starts its first load through the container, the same call the refresh
			// broadcast uses.
			mContainer.clickrefresh();
		}

	}
	
	/**
	 * 加载列表：501 首次加载，502 下拉刷新，503 加载更多
	 */
	private void getList(int loadType, String keyword) {
		// The outer thread checks the network off the main thread; the inner thread does the
		// fetch.
		new Thread() {
			public void run() {
				boolean network = Common.verifyNetwork(mContext);
				if (network) {
					new Thread() {
						public void run() {
							List<TicketNumEntity> page = null;
							try {
								int currentPage = 1;
								// 501 and 502 always ask for page 1. 503 asks for the page after
								// the last response's currentPage: with currentPage 1 and
								// totalPage 3 it asks for 2 and mNoMore stays false; with
								// totalPage 2 it asks for 2 and sets mNoMore.
								switch (loadType) {
									case 501:
									case 502:
										currentPage = 1;
										break;
									case 503: {
										if (mTicketNum != null && mTicketNum.mPageInfo != null) {
											currentPage = mTicketNum.mPageInfo.currentPage + 1;
											if (currentPage >= mTicketNum.mPageInfo.totalPage) {
												mNoMore = true;
												
											} else {
												mNoMore = false;
											}
											
										}
										break;
									}
								}
								
								// Search mode queries by the stored keyword on every load type,
								// load-more included.
								if (mIsSearch) {
									mTicketNum = Common.getThinkchatInfo().searchTicketList(keyword, currentPage);
								}else {
									mTicketNum = Common.getThinkchatInfo().getTicketList(currentPage);
								}

								if (mTicketNum != null) {
									// Code 0 marks success; the new response's paging decides
									// mNoMore again, and no paging data means no further pages.
									if (mTicketNum.mState != null && mTicketNum.mState.code == 0) {
										
										if (mTicketNum.mPageInfo != null) {
											if (currentPage >= mTicketNum.mPageInfo.totalPage) {
												mNoMore = true;
											} else {
												mNoMore = false;
											}
										} else {
											mNoMore = true;
										}

										// Page-1 loads (501/502) replace the list, and 503 appends
										// to it. mTicketNumList is the adapter's own list, so the
										// handler changes it on the main thread, with the notify.
										page = new ArrayList<TicketNumEntity>();
										if (mTicketNum.mTicketNumList != null) {
											page.addAll(mTicketNum.mTicketNumList);
										}
									} else {
										Message msg = new Message();
										msg.what = 11818;
										if (mTicketNum.mState != null && mTicketNum.mState.errorMsg != null && !mTicketNum.mState.errorMsg.equals("")) {
											msg.obj = mTicketNum.mState.errorMsg;
										} else {
											msg.obj = mContext.getString(R.string.load_error);
										}
										mHandler.sendMessage(msg);
									}
								} else {
									mHandler.sendEmptyMessage(11818);
								}
							} catch (ThinkchatException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 11307;
								msg.obj = mContext.getString(R.string.timeout);
								mHandler.sendMessage(msg);
							}
							// The completion message is sent even after a failure or an exception,
							// so the dialog, the footer and the pull header always get reset. It
							// carries the page (null after a failure); 503 also sends 11118, without
							// it.
							switch (loadType) {
								case 501:
									mHandler.sendMessage(mHandler.obtainMessage(11113, page));
									break;
								case 503:
									mHandler.sendMessage(mHandler.obtainMessage(11106, page));
									mHandler.sendEmptyMessage(11118);
									break;
								case 502:
									mHandler.sendMessage(mHandler.obtainMessage(11118, page));
									break;
								}
						}
					}.start();
				} else {
					// Offline: sends the same completion messages with no page so the UI resets;
					// 503 falls through to also send 11118, as the online path does, before the
					// network-error toast.
					switch (loadType) {
						case 501:
							mHandler.sendEmptyMessage(11113);
							break;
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
	 * Keeps mReceiver from being registered again on each resume; it stays registered while paused
	 * and is released only in onDestroy, so a stopped main page still hears the search page's
	 * refresh broadcast.
	 */
	boolean mIsRegisterReceiver = false;
	@Override
	protected void onResume() {
		super.onResume();
		
		if (!mIsRegisterReceiver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(REFRESH_TICKET_LIST);
			registerReceiver(mReceiver, intentFilter);
			mIsRegisterReceiver = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
			mIsRegisterReceiver = false;
		}
		super.onDestroy();
	}

	/**
	   * 更新ListView
	   */
	  protected void updateListView() {
		  
		  // The adapter is built once around mTicketNumList itself; later calls only notify, so
		  // changes must go to that same list object.
		  if (mAdapter == null) {
			  mAdapter = new TicketNumAdapter(mContext, mTicketNumList,
					  mWidth);
			  mAdapter.setItemBtnClickListener(mListener);
			  mListView.setAdapter(mAdapter);
		  }else {
			mAdapter.notifyDataSetChanged();
		}

		
		
	  }

	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn: {
			finish();
			break;
		}
		case R.id.right_btn: {
			startActivity(new Intent(mContext, AddTicketActivity.class));
			break;
		}
		// In search mode this header button is relabeled 搜索 and runs the search.
		case R.id.cancelbtn:
			//搜索
			searchTicket();
			break;

		default:
			break;
		}
	}
	
	/**
	* 点击搜索按钮后搜索数据
	 */
	private void searchTicket () {
		// An empty keyword only shows a toast; otherwise the keyword is stored so later load-more
		// pages use it, and 501 replaces the results and closes the dialog through 11113.
		String no = mSearchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(no)) {
			Toast.makeText(mContext, "请输入要搜索的票号关键字", Toast.LENGTH_SHORT).show();
		}else {
			mSearchKeyword = no;
			showProgressDialog("正在搜素...");
			getList(501, mSearchKeyword);
		}
	}

	/**
	 * 删除预警票据
	 * @param ticketID
	 */
	private void deleteTicket (final String ticketID, final int position) {
		// The dialog opens before the network check; the offline path's 11306 closes it.
		showProgressDialog("正在删除...");
		boolean network = Common.verifyNetwork(mContext);
		if (network) {
			new Thread() {
				public void run() {
					try {
						AppState state = Common.getThinkchatInfo().deleteTicket(ticketID);
						// Code 0 is success; errorMsg then serves as the success toast text, and
						// the position goes in arg1 for removal.
						if (state != null && state.code == 0) {
							Message message = new Message();
							message.what = MSG_DELETE_SUCCESS;
							message.obj = state.errorMsg;
							message.arg1 = position;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 11818;
							if (state != null && state.errorMsg != null && !state.errorMsg.equals("")) {
								message.obj = state.errorMsg;
							} else {
								message.obj = mContext.getString(R.string.operate_failed);
							}
							mHandler.sendMessage(message);

						}
					} catch (ThinkchatException e) {
						// Same timeout handling as in getList.
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
					}

				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}
	
	/**
	 * 收到刷新票据列表的广播后刷新列表
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.briratro.intent.action.SHARE_SUCCESS")) {
				
				
			}else if(action.equals(REFRESH_TICKET_LIST)){
				// Reloads through the container, as on first open.
				mContainer.clickrefresh();
			}
			
		}
	};
	
	private ItemButtonClickListener mListener = new ItemButtonClickListener() {
		
		@Override
		public void onItemBtnClick(View v, int position) {
			// position is used directly as an index into mTicketNumList, with no shift for the
			// header row.
			switch (v.getId()) {
			case R.id.deletebtn:
				//删除预警票据
				deleteTicket(mTicketNumList.get(position).id, position);
				break;
			case R.id.ll_content:
				Intent i = new Intent(mContext, NotificationActivity.class);
				// Passes the ticket's tno as ticketnum, which NotificationActivity shows in its
				// number field.
				i.putExtra("ticketnum", mTicketNumList.get(position).tno);
				startActivity(i);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		
		// The last-updated label is refreshed on every state change, not only when a refresh
		// starts.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
			// Only STATE_REFRESHING starts a load. The search page has no refresh, so it just closes the
			// pull header.
			case MyPullToRefreshListView.STATE_REFRESHING:
				if (mIsSearch) {
					//搜索页面不做下拉刷新
					mContainer.onRefreshComplete();
				}else {
					mHandler.sendEmptyMessage(11117);
				}
				break;

		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row; on the main page, tapping it opens a new instance of this
		// activity in search mode. Ticket rows do nothing here and react through mListener
		// instead.
		if (!mIsSearch && position == 0) {
			Intent intent = new Intent (mContext, MyTicketActivity.class);
			intent.putExtra("is_search", true);
			startActivity(intent);
		}
	}
}
