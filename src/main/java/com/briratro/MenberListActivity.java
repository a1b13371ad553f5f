/*
 * Lists every member of one group and lets the group owner remove others. getMenberList walks the
 * pages recursively from the SDK callbacks and collects users into one list. That list reaches
 * mHandler only after the last page, so the screen is replaced in one step on the main thread.
 * Pull to refresh restarts the same walk from page 1. kickMenber asks the SDK to remove a user; on
 * success mHandler drops that user locally, shows a toast and broadcasts
 * GroupDetailActivity.ACTION_UPDATE_MENBER_COUNT.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.ImageLoader;
import com.briratro.widget.MyPullToRefreshListView;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表：依次取完所有页；群主（grouprole 1）可以移除其他成员，移除后通知群详情更新成员数
 */
public class MenberListActivity extends BaseActivity {
	/**
	 * Message codes handled by mHandler. Any other code, such as the 0 sent on a load error, only
	 * ends the pull-to-refresh state.
	 */
	private static final int GET_MENBER_SUCCESS = 70001;
	private static final int KICK_SUCCESS = 70002;

	private String mGroupID;
	private int mGroupRole;
	private String mMyUid;
	private MyPullToRefreshListView mContainer;
	/**
	 * Changed only on the main thread by mHandler. Pages still being fetched are collected in a
	 * separate list.
	 */
	private List<TCUser> mUserList = new ArrayList<TCUser>();
	private ImageLoader mImageLoader = new ImageLoader();

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
			}
			final TCUser user = mUserList.get(position);
			ImageView header = (ImageView) convertView.findViewById(R.id.header);
			// Rows are recycled, so the default header is set before any load; otherwise the row
			// could show the previous member's picture.
			header.setImageResource(R.drawable.default_header);
			if (!TextUtils.isEmpty(user.getUserHead())) {
				mImageLoader.getBitmap(mContext, header, null, user.getUserHead(), 0, false, false);
			}
			((TextView) convertView.findViewById(R.id.username)).setText(user.getUserName());
			View kickBtn = convertView.findViewById(R.id.kickBtn);
			// The button shows only for role 1 and for users other than the logged-in one. When no
			// login is stored, mMyUid is empty and no row is treated as the owner's own.
			kickBtn.setVisibility(mGroupRole == 1 && !user.getUserID().equals(mMyUid) ? View.VISIBLE : View.GONE);
			// The listener is replaced on every call because a recycled row may now show a
			// different user.
			kickBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					kickMenber(user);
				}
			});
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managementgroup_activity_layout);
		mGroupID = getIntent().getStringExtra("groupid");
		mGroupRole = getIntent().getIntExtra("grouprole", 0);
		User me = Common.getLoginResult(mContext);
		// An empty uid is used when no login is stored, so the equals check in getView never
		// receives null.
		mMyUid = me == null ? "" : me.uid;
		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.group_menber));
		mLeftBtn.setOnClickListener(this);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.getList().setAdapter(mAdapter);
		mContainer.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener() {
			@Override
			public void onChangeState(MyPullToRefreshListView container, int state) {
				if (state == MyPullToRefreshListView.STATE_REFRESHING) {
					// A refresh starts a new accumulator, so pages from an earlier walk are not
					// mixed in.
					getMenberList(1, new ArrayList<TCUser>());
				}
			}
		});
		showProgressDialog(mContext.getString(R.string.add_more_loading));
		getMenberList(1, new ArrayList<TCUser>());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	/** 取第page页，加到users后接着取下一页，取完后一起显示 */
	private void getMenberList(final int page, final List<TCUser> users) {
		TCChatManager.getInstance().getGroupMenberList(mGroupID, page, new TCMenberListListener() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(TCError error) {
				// Sends code 0 so mHandler ends the refresh state, then passes the error text to
				// the base handler.
				mHandler.sendEmptyMessage(0);
				Message msg = new Message();
				msg.what = 11818;
				msg.obj = error.errorMessage;
				mBaseHandler.sendMessage(msg);
			}

			@Override
			public void doComplete() {
			}

			@Override
			public void doComplete(List userList, TCPageInfo pageInfo) {
				// Example: with totalPage 3, pages 1, 2 and 3 are fetched in turn. Only after page
				// 3 fails the page < totalPage test is the combined list sent. A null pageInfo
				// stops the walk after the first page.
				users.addAll(userList);
				if (pageInfo != null && page < pageInfo.totalPage) {
					getMenberList(page + 1, users);
				} else {
					Message msg = new Message();
					msg.what = GET_MENBER_SUCCESS;
					msg.obj = users;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	private void kickMenber(final TCUser user) {
		showProgressDialog(mContext.getString(R.string.send_loading));
		TCChatManager.getInstance().kickGroupMenber(mGroupID, user.getUserID(), new TCBaseListener() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(TCError error) {
				Message msg = new Message();
				msg.what = 11818;
				msg.obj = error.errorMessage;
				mBaseHandler.sendMessage(msg);
			}

			@Override
			public void doComplete() {
				Message msg = new Message();
				msg.what = KICK_SUCCESS;
				// Sends the same TCUser instance taken from mUserList, so remove in mHandler can
				// match it.
				msg.obj = user;
				mHandler.sendMessage(msg);
			}
		});
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MENBER_SUCCESS:
				hideProgressDialog();
				// The whole list is replaced rather than appended, since each walk collects every
				// page starting from 1.
				mUserList.clear();
				mUserList.addAll((List<TCUser>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mContainer.onRefreshComplete();
				break;
			case KICK_SUCCESS:
				hideProgressDialog();
				mUserList.remove(msg.obj);
				mAdapter.notifyDataSetChanged();
				showToast(mContext.getString(R.string.remove_success));
				sendBroadcast(new Intent(GroupDetailActivity.ACTION_UPDATE_MENBER_COUNT));
				break;
			default:
				mContainer.onRefreshComplete();
				break;
			}
		}
	};
}
