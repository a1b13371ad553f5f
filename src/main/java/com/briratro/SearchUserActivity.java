package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.adapter.MainSearchAdapter;
import com.briratro.entity.User;
import com.briratro.entity.UserList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找用户：按昵称或手机号分页搜索，点击用户查看资料；标题栏右边进入搜索群组
 */
public class SearchUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText mNameContent;
	private TextView mFootText;
	private MainSearchAdapter mAdapter;
	private List<User> mUserList = new ArrayList<User>();
	private String mKeyword = "";
	private int mPage = 1;
	private boolean mNoMore = true;
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_user_layout);
		setRightText(R.drawable.back_btn, mContext.getString(R.string.search_group), mContext.getString(R.string.add_friend));
		mLeftBtn.setOnClickListener(this);
		mNameContent = (EditText) findViewById(R.id.name);
		mNameContent.setHint(R.string.input_user_name);
		findViewById(R.id.search_btn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.search_list);
		View footView = LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		footView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
		mFootText = (TextView) footView.findViewById(R.id.hometab_footer_text);
		mFootText.setText("");
		listView.addFooterView(footView);
		mAdapter = new MainSearchAdapter(mContext, mUserList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_text_btn:
			startActivity(new Intent(mContext, SearchGroupActivity.class));
			break;
		case R.id.search_btn:
			hideSoftKeyboard();
			mKeyword = mNameContent.getText().toString().trim();
			if (TextUtils.isEmpty(mKeyword)) {
				showToast(mContext.getString(R.string.input_user_name));
			} else {
				searchUser(1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mUserList.size()) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("fuid", mUserList.get(position).uid);
			startActivity(intent);
		} else if (!mNoMore && !mIsLoading) {
			// 点击列表底部加载下一页
			searchUser(mPage + 1);
		}
	}

	private void searchUser(final int page) {
		if (!Common.verifyNetwork(mContext)) {
			showToast(mContext.getString(R.string.network_error));
			return;
		}
		mIsLoading = true;
		showProgressDialog(mContext.getString(R.string.add_more_loading));
		final String keyword = mKeyword;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					UserList list = Common.getThinkchatInfo().searchUser(keyword, page);
					if (list != null && list.mState != null && list.mState.code == 0) {
						msg.what = 11113;
						msg.arg1 = page;
						msg.obj = list;
						mHandler.sendMessage(msg);
						return;
					}
					msg.obj = list == null || list.mState == null ? null : list.mState.errorMsg;
				} catch (ThinkchatException e) {
					e.printStackTrace();
					msg.obj = mContext.getString(R.string.timeout);
				}
				mIsLoading = false;
				msg.what = 11818;
				mBaseHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11113) {
				hideProgressDialog();
				mIsLoading = false;
				UserList list = (UserList) msg.obj;
				mPage = msg.arg1;
				if (mPage == 1) {
					mUserList.clear();
				}
				mUserList.addAll(list.mUserList);
				mNoMore = list.mPageInfo == null || mPage >= list.mPageInfo.totalPage;
				if (mUserList.isEmpty()) {
					mFootText.setText(R.string.no_found);
				} else {
					mFootText.setText(mNoMore ? R.string.no_more_data : R.string.add_more);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
