/*
 * Lets the user pick a province and city from a pull-to-refresh tree built from the server's
 * country list, and returns the choice as the activity result. refreshMenu fetches the list on a
 * worker thread and stores it in countryList. mHandler then runs on the main thread: it builds the
 * tree in initTreeView, closes the progress dialog or refresh header, and shows errors as toasts.
 * Tapping a leaf returns its names and ids. The all-cities button returns RESULT_OK with no data,
 * and the back button finishes without setting a result.
 */
package com.briratro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.Country;
import com.briratro.entity.CountryList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.treeview.TreeElement;
import com.briratro.treeview.TreeElementParser;
import com.briratro.treeview.TreeView;
import com.briratro.treeview.TreeViewAdapter;
import com.briratro.widget.MyPullToRefreshTreeView;

import java.util.List;

public class TreeViewActivity extends BaseActivity implements
		MyPullToRefreshTreeView.OnChangeStateListener, View.OnClickListener {
	private CountryList countryList;
	private boolean mIsRefreshing = false;
	private MyPullToRefreshTreeView mContainer;
	private TreeView mTreeView;
	private TextView mCityAllView;

	private int mType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.contact_subject);
		initCompent();
	}

	private TextView mRefreshViewLastUpdated;

	private void initCompent() {
		setTitleContent(R.drawable.back_btn, 0, null);
		mLeftBtn.setOnClickListener(this);
		
		mCityAllView = (TextView)findViewById(R.id.city_all);
		mCityAllView.setOnClickListener(this);
		// "All cities" is only offered for the ticket type
		if (getIntent().getIntExtra("type", 0) == 73301) {
			mCityAllView.setVisibility(View.VISIBLE);
		} else {
			mCityAllView.setVisibility(View.GONE);
		}
		
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		
		mContainer = (MyPullToRefreshTreeView) findViewById(R.id.container);
		mTreeView = mContainer.getList();
		mTreeView.setLastLevelItemClickCallBack(mItemClickCallBack);
		mContainer.setOnChangeStateListener(this);
		// The loading dialog is shown through the handler, with its text in msg.obj; the branch
		// that handles the fetch result hides it.
		Message message = new Message();
		message.obj = mContext.getString(R.string.add_more_loading);
		message.what = 11112;
		mHandler.sendMessage(message);
		refreshMenu();
	}
	
	private void refreshMenu() {
		if (Common.verifyNetwork(mContext)) {
			new Thread() {
				public void run() {
					try {
						// countryList is written on this worker thread and read by initTreeView on
						// the main thread, after the 11113 or 11118 message has been posted.
						countryList = Common.getThinkchatInfo().getCountryList();
						// A null list, a missing state or a nonzero code is a failure; the
						// server's error text is used when present, otherwise the
						// edit_profile_failed string.
						if (countryList == null
								|| countryList.mState == null
								|| countryList.mState.code != 0) {
							Message message = new Message();
							message.what = 11818;
							if (countryList != null
									&& countryList.mState != null
									&& countryList.mState.errorMsg != null
									&& !countryList.mState.errorMsg.equals("")) {
								message.obj = countryList.mState.errorMsg;
							} else {
								message.obj = mContext
										.getString(R.string.edit_profile_failed);
							}
							mHandler.sendMessage(message);
							return;
						} else {
							// On success both codes are posted: 11113 hides the dialog and builds
							// the tree, then 11118 closes any pull refresh and builds it again
							// from the same list.
							mHandler.sendEmptyMessage(11113);
							mHandler.sendEmptyMessage(11118);
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 11307;
						msg.obj = mContext.getString(R.string.timeout);
						mHandler.sendMessage(msg);
						return;
					}
				}
			}.start();
		} else {
			// Without a network no thread starts; 11306 hides the dialog, clears the refresh state
			// and shows a toast.
			mHandler.sendEmptyMessage(11306);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11818: {
				hideProgressDialog();
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				String detail = (String) msg.obj;
				if (detail == null || detail.equals("")) {
					detail = mContext.getString(R.string.load_error);
				}
				Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
			}
				break;
			case 11113:
				hideProgressDialog();
				initTreeView();
				break;
			case 11118:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				initTreeView();
				break;
			case 11306:
				hideProgressDialog();
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 11307: {
				hideProgressDialog();
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				String detail = (String) msg.obj;
				if (detail == null || detail.equals("")) {
					detail = mContext.getString(R.string.timeout);
				}
				Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
			}
				break;
			case 11112: {
				String detail = (String) msg.obj;
				showProgressDialog(detail);
			}
				break;
			// A pull during a running refresh only closes the header; otherwise refreshMenu runs
			// again, and one of the result branches clears mIsRefreshing.
			case 11117:
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					refreshMenu();
				}
				break;
			}
		}
	};

	private void initTreeView() {
		titileTextView.setBackgroundColor(Color.parseColor("#00000000"));
		titileTextView.setText(mContext.getResources().getString(
				R.string.select_city));

		List<TreeElement> treeElements = null;
		// The tree is only replaced when the list has at least one country; otherwise the tree
		// shown before stays.
		if (countryList != null && countryList.mCountryList.size() != 0) {
			List<Country> contry = countryList.mCountryList;
			if (contry != null && contry.size() > 0) {
				treeElements = TreeElementParser.getTreeMenuElements(contry);
			}
		}
		if (treeElements != null && treeElements.size() > 0) {
			mTreeView.initData(this, treeElements);
		}
	}

	TreeView.LastLevelItemClickListener mItemClickCallBack = new TreeView.LastLevelItemClickListener() {
		@Override
		public void onLastLevelItemClick(int position,
				TreeViewAdapter adapter) {
			TreeElement element = (TreeElement) adapter.getItem(position);
			// Only leaf items return a result. The extras pair the parent (province) and element
			// (city) titles and ids, and addr joins the two titles with a space, so parent A and
			// city B give "A B".
			if (!element.isHasChild()) {
				
				Intent intent = new Intent();
				intent.putExtra("addr", element.getParentTitle() + " "
						+ element.getTitle());
				intent.putExtra("provice", element.getParentTitle());
				intent.putExtra("city", element.getTitle());
				intent.putExtra("proviceid", element.getParentId());
				intent.putExtra("cityid", element.getId());
				setResult(RESULT_OK, intent);
				TreeViewActivity.this.finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_all:
			// setResult without an intent gives the caller RESULT_OK with null data, which is how
			// the all-cities choice differs from a picked city.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onChangeState(MyPullToRefreshTreeView container, int state) {
		// Each state change updates the last-updated time text; only STATE_REFRESHING reloads,
		// through message 11117.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		case MyPullToRefreshTreeView.STATE_REFRESHING:
			mHandler.sendEmptyMessage(11117);
			break;

		default:
			break;
		}

	}

}
