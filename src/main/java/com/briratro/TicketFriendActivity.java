/*
 * Shows a pull-to-refresh list of ticket friend entries, first from the local database and then
 * from the server one page at a time. getList runs the network request off the UI thread. It
 * merges each fetched entry with its stored copy to keep the read state, then posts a message
 * whose code tells mHandler whether to replace the list (initial load or refresh) or append to it
 * (load more). mHandler runs on the main thread and does all view updates and most changes to
 * mIsRefreshing. mTicketFriend keeps the last fetched page so a later load-more can work out the
 * next page number, and tapping an item marks it read in the database before opening its content
 * in a browser screen.
 */
package com.briratro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.DB.DatabaseHelper;
import com.briratro.adapter.TicketFriendAdapter;
import com.briratro.entity.TicketFriendEntity;
import com.briratro.entity.TicketFriendList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.MyPullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		MyPullToRefreshListView.OnChangeStateListener {

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private TicketFriendAdapter mAdapter;
	private LinearLayout mFootView;
	private boolean mIsRefreshing = false;
	/**
	 * Set true when the fetched page number reaches the server's total page count, or when a
	 * response has no page info; the load-more footer then shows the no-more-data text.
	 */
	private boolean mNoMore = false; 
	private TextView mRefreshViewLastUpdated;
	/**
	 * Last page response from the server; its page info is read by the next load-more to pick the
	 * page after it.
	 */
	private TicketFriendList mTicketFriend;
	/**
	 * Backing list given to the adapter. The handlers clear and refill it in place, so the adapter
	 * keeps seeing the same object. It is only reassigned in setupViews, before any adapter
	 * exists.
	 */
	private List<TicketFriendEntity> mTicketFriendList = new ArrayList<TicketFriendEntity>();
	DatabaseHelper mDatabaseHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticketfriend_layout);
		mDatabaseHelper = DatabaseHelper.getHelper(this);
		setupViews();
	}
	
	private void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, getString(R.string.ticketfriend));
		mLeftBtn.setOnClickListener(this);
		
		mRefreshViewLastUpdated = (TextView)findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.color.transparent);
		mListView.setOnItemClickListener(this);
		
		mContainer.setOnChangeStateListener(this);
		// Show cached entries first, then load from the server
		try {
			// If the query fails, the list stays the empty ArrayList and no adapter is created
			// here; the first completion message from getList then creates it through
			// updateListView.
			mTicketFriendList = mDatabaseHelper.getTicketFriendDao().queryForAll();
			updateListView();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		getList(501);
	}
	
	// loadType: 501 = initial load, 502 = refresh, 503 = load more
	private void getList(final int loadType) {
		// The outer thread only checks the network. When it is available, a second thread does the
		// request. Either way, all results reach the UI as mHandler messages.
		new Thread() {
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					new Thread() {
						public void run() {
							try {
								int currentPage = 1;
								switch (loadType) {
								case 501:
									currentPage = 1;
									break;
								case 502:
									currentPage = 1;
									break;
								// Load more asks for the page after the last fetched one. For
								// example, with currentPage 2 and totalPage 3 it requests page 3
								// and sets mNoMore, since 3 >= 3. With no earlier page info it
								// stays at page 1.
								case 503:
									if (mTicketFriend == null || mTicketFriend.mPageInfo == null) {
										break;
									}
									currentPage = mTicketFriend.mPageInfo.currentPage + 1;
									if (currentPage >= mTicketFriend.mPageInfo.totalPage) {
										mNoMore = true;
									} else {
										mNoMore = false;
									}
									break;
								default:
									break;
								}
								
								// A blocking server call, run here because this is a worker
								// thread; its result replaces mTicketFriend before any check.
								mTicketFriend = Common.getThinkchatInfo().getTicketFriendList(currentPage);
								if (mTicketFriend == null) {
									mHandler.sendEmptyMessage(11818);
									return;
								}
								// A missing state or a nonzero code counts as failure. The
								// server's error text is shown when present, otherwise the generic
								// load-error string.
								if (mTicketFriend.mState == null
										|| mTicketFriend.mState.code != 0) {
									Message msg = new Message();
									msg.what = 11818;
									if (mTicketFriend.mState != null
											&& mTicketFriend.mState.errorMsg != null
											&& !mTicketFriend.mState.errorMsg.equals("")) {
										msg.obj = mTicketFriend.mState.errorMsg;
									} else {
										msg.obj = mContext.getString(R.string.load_error);
									}
									mHandler.sendMessage(msg);
									return;
								}
								// Recomputed from the response, overriding the value set before
								// the request; a response without page info ends paging.
								if (mTicketFriend.mPageInfo != null) {
									if (currentPage >= mTicketFriend.mPageInfo.totalPage) {
										mNoMore = true;
									} else {
										mNoMore = false;
									}
								} else {
									mNoMore = true;
								}
								// Keep the local read state of known entries, store new ones
								if (mTicketFriend.mTicketFriendtList != null) {
									// For each fetched entry, the stored row with the same id
									// supplies isRead and main_id, so a refresh keeps what the
									// user has already opened; ids not yet stored are inserted.
									// The table is queried again for every entry, and a database
									// error skips only that entry.
									for (int i = mTicketFriend.mTicketFriendtList.size() - 1; i >= 0; i--) {
										try {
											List<TicketFriendEntity> databaseData =  mDatabaseHelper.getTicketFriendDao().queryForAll();
											boolean isExist = false;
											for (int j = 0; j < databaseData.size(); j++) {
												if (databaseData.get(j).id.equals(mTicketFriend.mTicketFriendtList.get(i).id)) {
													mTicketFriend.mTicketFriendtList.get(i).isRead = databaseData.get(j).isRead;
													mTicketFriend.mTicketFriendtList.get(i).main_id = databaseData.get(j).main_id;
													isExist = true;
                                                    break;
												}
											}

											if (!isExist) {
												mDatabaseHelper.getTicketFriendDao().create(mTicketFriend.mTicketFriendtList.get(i));
											}
											
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (ThinkchatException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 11307;
								msg.obj = mContext.getString(R.string.timeout);
								mHandler.sendMessage(msg);
								return;
							}
							Message msg = new Message();
							// May be null; the handlers then keep the current list.
							msg.obj = mTicketFriend.mTicketFriendtList;
							// The completion code picks the handler branch: 11113 replaces the
							// list after the initial load, 11118 replaces it and closes the pull
							// header, and 11106 appends and resets the footer.
							switch (loadType) {
							case 501:
								msg.what = 11113;
								mHandler.sendMessage(msg);
								break;
							case 503:
								msg.what = 11106;
								mHandler.sendMessage(msg);
								break;
							case 502:
								msg.what = 11118;
								mHandler.sendMessage(msg);
								break;
							default:
								break;
							}
						}
					}.start();
					
				} else {
					// Without a network, the completion message is still sent with no list, so the
					// dialog or refresh header closes and the shown entries stay; 11306 then shows
					// the network-error toast.
					switch (loadType) {
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					default:
						break;
					}
					mHandler.sendEmptyMessage(11306);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the main thread, so it is the place where views change; the worker threads only post
	 * messages here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The footer layout arrives in msg.obj; its progress bar and text switch to the
			// loading state before the next page is requested.
			case 11105:
			{
				LinearLayout footView = (LinearLayout) msg.obj;
				((ProgressBar) footView
						.findViewById(R.id.hometab_addmore_progressbar))
						.setVisibility(View.VISIBLE);
				TextView more = (TextView) footView
						.findViewById(R.id.hometab_footer_text);
				more.setText(mContext
						.getString(R.string.add_more_loading));
				getList(503);// 加载更多
				break;
			}
			// A pull while a refresh is already running only closes the header. Otherwise the flag
			// is set, and the 11118, 11818 or 11307 branch clears it.
			case 11117:
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getList(502);
				}
				break;
			case 11307:
			{
				// A failed load sends no completion message, so a refresh ends here.
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				hideProgressDialog();
				String detail = (String) msg.obj;
				if (detail == null || detail.equals("")) {
					detail = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
				break;
			}
			case 11818:
			{
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				hideProgressDialog();
				String detail = (String) msg.obj;
				if (detail == null || detail.equals("")) {
					detail = mContext.getString(R.string.load_error);
				}
				Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
			    break;
			}
			case 11118:
			{
				mIsRefreshing = false;
				mContainer.onRefreshComplete();

				List<TicketFriendEntity> temp = (List<TicketFriendEntity>) msg.obj;
				if (temp != null) {
					mTicketFriendList.clear();
					mTicketFriendList.addAll(temp);
				}
				updateListView();
				break;
			}
			case 11113:
			{
				hideProgressDialog();

				List<TicketFriendEntity> temp = (List<TicketFriendEntity>) msg.obj;
				if (temp != null) {
					mTicketFriendList.clear();
					mTicketFriendList.addAll(temp);
				}
				updateListView();
				break;
			}
			case 11106:
			{
				// The footer is reset before appending; when mNoMore is set it reads no-more-data
				// instead of add-more.
				if (mFootView != null) {
					((ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
					((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
					if (mNoMore) {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
					} else {
						((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
					}
				}
				
				List<TicketFriendEntity> temp = (List<TicketFriendEntity>) msg.obj;
				if (temp != null) {
					mTicketFriendList.addAll(temp);
				}
				// The page is appended after the existing rows; a null list leaves the rows
				// unchanged.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 11306:
			{
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
			    break;
			}
			case 11112:
			{
				String detail = (String) msg.obj;
				showProgressDialog(detail);
			    break;
			}
			}
		}
	};
	
	/**
	 * Creates the adapter over mTicketFriendList on first use; later calls only notify it, which
	 * relies on the list being changed in place.
	 */
	private void updateListView() {
		if (mAdapter == null) {
			mAdapter = new TicketFriendAdapter(mContext,mTicketFriendList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The read flag is stored as the string "1" and written to the database, so the next
		// server merge copies it onto the fetched entry.
		mTicketFriendList.get(position).isRead = "1";
		try {
			mDatabaseHelper.getTicketFriendDao().update(mTicketFriendList.get(position));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
		Intent browser = new Intent(mContext, BrowserLinkActivity.class);
        browser.putExtra("content", mTicketFriendList.get(position).content);
        browser.putExtra("title", mTicketFriendList.get(position).title);
        startActivity(browser);
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		// Each state change updates the last-updated time text; only STATE_REFRESHING starts a
		// load, through message 11117.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		case MyPullToRefreshListView.STATE_REFRESHING:
			// refreshing
			mHandler.sendEmptyMessage(11117);
		    break;

		default:
			break;
		}
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
