package com.briratro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.FriendsLoop;
import com.briratro.entity.FriendsLoopItem;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈：自己和好友的动态，分页，点击列表底部加载下一页
 */
public class FriensLoopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView mFootText;
	private List<FriendsLoopItem> mItemList = new ArrayList<FriendsLoopItem>();
	private ImageLoader mImageLoader = new ImageLoader();
	private int mPage = 1;
	private boolean mNoMore = true;
	private boolean mIsLoading = false;

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_loop_item, null);
			}
			FriendsLoopItem item = mItemList.get(position);
			ImageView header = (ImageView) convertView.findViewById(R.id.header);
			header.setImageResource(R.drawable.default_header);
			if (!TextUtils.isEmpty(item.headsmall)) {
				mImageLoader.getBitmap(mContext, header, null, item.headsmall, 0, false, false);
			}
			((TextView) convertView.findViewById(R.id.nickname)).setText(item.nickname);
			((TextView) convertView.findViewById(R.id.content)).setText(item.content);
			((TextView) convertView.findViewById(R.id.time)).setText(FeatureFunction.getCreateTime(item.createtime));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_loop);
		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.friends_loop));
		mLeftBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		View footView = LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		footView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
		mFootText = (TextView) footView.findViewById(R.id.hometab_footer_text);
		mFootText.setText("");
		listView.addFooterView(footView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		getShareList(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == mItemList.size() && !mNoMore && !mIsLoading) {
			getShareList(mPage + 1);
		}
	}

	private void getShareList(final int page) {
		if (!Common.verifyNetwork(mContext)) {
			showToast(mContext.getString(R.string.network_error));
			return;
		}
		mIsLoading = true;
		showProgressDialog(mContext.getString(R.string.add_more_loading));
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					FriendsLoop loop = Common.getThinkchatInfo().shareList(page, "");
					if (loop != null && loop.mState != null && loop.mState.code == 0) {
						msg.what = 11113;
						msg.arg1 = page;
						msg.obj = loop;
						mHandler.sendMessage(msg);
						return;
					}
					msg.obj = loop == null || loop.mState == null ? null : loop.mState.errorMsg;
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
				FriendsLoop loop = (FriendsLoop) msg.obj;
				mPage = msg.arg1;
				mItemList.addAll(loop.mFriendsLoopList);
				mNoMore = loop.mPageInfo == null || mPage >= loop.mPageInfo.totalPage;
				if (mItemList.isEmpty()) {
					mFootText.setText(R.string.no_found);
				} else {
					mFootText.setText(mNoMore ? R.string.no_more_data : R.string.add_more);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
