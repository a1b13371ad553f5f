/*
 * Shows SHIBOR rates for one date in a pull-to-refresh list whose header steps the date a day back
 * or forward or opens a date picker. getList fetches a page on a background thread and reports
 * through mHandler with numeric message codes. The handler runs on the main thread, changes
 * mShiborList in place and notifies the one adapter that updateListView creates. Load types 501
 * (date change) and 502 (pull refresh) replace the list with page 1, while 503 appends the next
 * page. mShibor keeps the last response, whose page info sets the next page number and mNoMore.
 */
package com.briratro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.adapter.ShiboQueryAdapter;
import com.briratro.entity.ShiborEntity;
import com.briratro.entity.ShiborList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SHIBOR查询页
 **/
public class ShiborQueryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MyPullToRefreshListView.OnChangeStateListener {

	ImageView mLeftView;
	ImageView mRightView;
	TextView mDateTextView;
	private ListView mListView;
	String mDateStr;
	/**
	 * Date being shown; it starts as today in onCreate and is changed only by the header arrows
	 * and the date picker.
	 */
	Calendar mDate;

	private MyPullToRefreshListView mContainer;
	private LinearLayout mFootView;
	private TextView mRefreshViewLastUpdated;

	/**
	 * True while a pull-to-refresh load (502) is running; set in 11117 and cleared in 11118.
	 */
	private boolean mIsRefreshing = false;
	/** 是否没有更多数据 */
	private boolean mNoMore = false;

	private ShiboQueryAdapter mAdapter;

	private List<ShiborEntity> mShiborList = new ArrayList<ShiborEntity>();
	/**
	 * Last response from getShiborList, overwritten by every load type; its page info picks the
	 * page a 503 load asks for.
	 */
	private ShiborList mShibor;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent with the footer layout as msg.obj: shows that footer's spinner and loading
			// text, then starts a 503 load.
			case 11105: {
				LinearLayout footer = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) footer
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView more = (TextView) footer
						.findViewById(R.id.hometab_footer_text);
				more.setText(mContext.getString(R.string.add_more_loading));
				getList(503);
				break;
			}
			// 释放资源，更新界面
			case 11106: {
				// Resets the footer after a 503 load, showing no_more_data instead of add_more
				// once the last page has been reached.
				if (mFootView != null) {
					ProgressBar pb = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb.setVisibility(View.GONE);
					TextView more = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					more.setText(R.string.add_more);
					// 最后一条信息了，不要再显示 加载更多
					if (mNoMore) {
						more.setText(mContext.getString(R.string.no_more_data));
					} else {
						more.setText(mContext.getString(R.string.add_more));
					}
				}

				// msg.obj is the loaded page, or null when the load failed.
				if (msg.obj != null) {
					mShiborList.addAll((List<ShiborEntity>) msg.obj);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 11112: {
				String activityMsg = (String) msg.obj;
				showProgressDialog(activityMsg);
				break;
			}
			// Result of a 501 date load: hides the dialog and replaces the rows only when a page
			// arrived, so a failed load leaves the old rows on screen.
			case 11113: {
				hideProgressDialog();
				if (msg.obj != null) {
					mShiborList.clear();
					mShiborList.addAll((List<ShiborEntity>) msg.obj);
				}
				updateListView();
				
				break;
			}
			case 11117:
				// A refresh already running just ends the pull animation instead of starting a
				// second request.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getList(502);
				}
				break;
			case 11118:
				// Result of a 502 load, and also sent empty after each 503 load, so the rows
				// appended in 11106 are kept while the refreshing flag and animation are reset.
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				if (msg.obj != null) {
					mShiborList.clear();
					mShiborList.addAll((List<ShiborEntity>) msg.obj);
				}
				updateListView();
				break;
			case 11306: {
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 11307: {
				hideProgressDialog();
				String messageStr = (String) msg.obj;
				// A null or empty text falls back to the timeout string.
				if (null == messageStr || messageStr.equals("")) {
					messageStr = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, messageStr, Toast.LENGTH_LONG).show();
				break;
			}
			case 11818: {
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				// The empty 11818 sent when no response came back lands in the load_error branch.
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shibor_layout);

		mDate = Calendar.getInstance();

		setupViews();
	}

	private void setupViews() {

		setTitleContent(R.drawable.back_btn, 0,
				getString(R.string.shiborquery));
		mLeftBtn.setOnClickListener(this);

		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);

		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		// 下拉动作
		mContainer.setOnChangeStateListener(this);

		// 表头
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.shibor_header, null);
		// The header is added before setAdapter, which older ListView versions require; it takes
		// position 0, ahead of the rates.
		mListView.addHeaderView(view);

		mLeftView = (ImageView) view.findViewById(R.id.left);
		mLeftView.setOnClickListener(this);
		mRightView = (ImageView) view.findViewById(R.id.right);
		mRightView.setOnClickListener(this);
		mDateTextView = (TextView) view.findViewById(R.id.date);
		mDateTextView.setOnClickListener(this);

		// 刷新界面
		updateListView();

		// 初始化刷新日期
		refreshDate();
		mContainer.clickrefresh();
	}

	private void refreshDate() {
		// mDateStr is both the text shown in the header and the date sent to getShiborList.
		mDateStr = FeatureFunction.showdate(mDate.get(Calendar.YEAR),
				mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE));
		mDateTextView.setText(mDateStr);
	}

	// loadType: 501 按日期刷新, 502 下拉刷新, 503 加载更多
	private void getList(final int loadType) {
		new Thread() {
			@Override
			public void run() {
				if (Common.verifyNetwork(mContext)) {
					new Thread() {
						public void run() {
							List<ShiborEntity> page = null;
							try {
								// Page 1 is the default; only a 503 load moves past it.
								int currentPage = 1;
								switch (loadType) {
								case 501:
								case 502:
									currentPage = 1;
									break;
								case 503:
									// Example: the last response had currentPage 2 and totalPage
									// 3, so page 3 is requested and 3 >= 3 sets mNoMore. With no
									// earlier response or page info, 503 asks for page 1.
									if (mShibor != null
											&& mShibor.mPageInfo != null) {
										currentPage = mShibor.mPageInfo.currentPage + 1;
										if (currentPage >= mShibor.mPageInfo.totalPage) {
											mNoMore = true;
										} else {
											mNoMore = false;
										}
									}
									break;
								}

								// mShibor is replaced for every load type, so after a 501 or 502
								// the next 503 counts on from the freshly loaded page.
								mShibor = Common.getThinkchatInfo()
										.getShiborList(mDateStr, currentPage);
								if (null != mShibor) {
									// A state code of 0 counts as success; any other code, or no
									// state, goes to 11818 with the server's errorMsg when it has
									// one.
									if (mShibor.mState != null
											&& mShibor.mState.code == 0) {
										if (mShibor.mPageInfo != null) {
											if (currentPage >= mShibor.mPageInfo.totalPage) {
												mNoMore = true;
											} else {
												mNoMore = false;
											}
										} else {
											// Without page info the result is treated as the last
											// page.
											mNoMore = true;
										}
										// 将底层数据解析后保存在List<ShiborEntity>类型中; the handler
										// puts it into mShiborList on the main thread.
										page = new ArrayList<ShiborEntity>();
										if (mShibor.mShiborList != null) {
											page.addAll(mShibor.mShiborList);
										}

									} else {
										Message msg = new Message();
										msg.what = 11818;
										if (mShibor.mState != null
												&& mShibor.mState.errorMsg != null
												&& !mShibor.mState.errorMsg
														.equals("")) {
											msg.obj = mShibor.mState.errorMsg;
										} else {
											msg.obj = mContext
													.getString(R.string.load_error);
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
								msg.obj = mContext
										.getString(R.string.timeout);
								mHandler.sendMessage(msg);

							}
							// Sent after success or failure, with the page (null after a failure):
							// 501 and 502 replace the list with it, 503 appends it in 11106 and
							// also ends the refresh and redraws (11118).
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
					// Offline, the same completion codes are sent without a page so the dialog,
					// pull animation and footer are reset; 503 falls through to send 11118 too, as
					// on the online path, before 11306 shows the network error.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			// Calendar.add rolls over month and year, so stepping back from March 1 gives the last
			// day of February. refreshDate must run before getList because the load thread reads
			// mDateStr.
			mDate.add(Calendar.DATE, -1);
			refreshDate();
			getList(501);
			
			break;
		case R.id.right:
			mDate.add(Calendar.DATE, +1);
			refreshDate();
			getList(501);
			break;
		case R.id.date:
			showDatePickerDialog();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

	private void showDatePickerDialog() {

		// Calendar months are 0-based like DatePickerDialog's, so year, month and day pass through
		// unchanged in both directions.
		int year = mDate.get(Calendar.YEAR);
		int month = mDate.get(Calendar.MONTH);
		int day = mDate.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePicker = new DatePickerDialog(mContext,

		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {

				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				refreshDate();
				getList(501);
			}
		}, year, month, day);
		
		datePicker.show();

	}

	/**
	 * The adapter is created on the first call only. Later calls just notify it, because
	 * mShiborList is changed in place, by the handler.
	 */
	protected void updateListView() {
		if (mAdapter == null) {
			mAdapter = new ShiboQueryAdapter(mContext, mShiborList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		 
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());

		switch (state) {
		// Only STATE_REFRESHING starts a load. The update time above is set for every state change.
		case MyPullToRefreshListView.STATE_REFRESHING: {
			// Going through mHandler lets 11117 check mIsRefreshing before any load starts.
			mHandler.sendEmptyMessage(11117);
			break;
		}
		}
	}

 

	/**
	 * Row taps, header included, have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	 
	}

}
