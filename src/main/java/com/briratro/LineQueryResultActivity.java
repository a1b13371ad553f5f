package com.briratro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.LineQueryEntity;
import com.briratro.entity.LineQueryList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路查询结果：按银行（"bank"）、城市（"city"）和关键字（"address"）分页列出网点；点击列表底部加载下一页
 */
public class LineQueryResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String mBank;
	private String mCity;
	private String mAddress;
	private TextView mFootText;
	private List<LineQueryEntity> mLineList = new ArrayList<LineQueryEntity>();
	private LineAdapter mAdapter;
	private int mPage = 1;
	private boolean mNoMore = true;
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linquery_result_layout);
		setTitleContent(R.drawable.back_btn, 0, getString(R.string.linequery_result));
		mLeftBtn.setOnClickListener(this);
		mBank = getIntent().getStringExtra("bank");
		mCity = getIntent().getStringExtra("city");
		mAddress = getIntent().getStringExtra("address");

		ListView listView = (ListView) findViewById(R.id.listview);
		View footView = LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		footView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
		mFootText = (TextView) footView.findViewById(R.id.hometab_footer_text);
		mFootText.setText("");
		listView.addFooterView(footView);
		mAdapter = new LineAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		getList(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击列表底部加载下一页
		if (position >= mLineList.size() && !mNoMore && !mIsLoading) {
			getList(mPage + 1);
		}
	}

	private void getList(final int page) {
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
					LineQueryList list = Common.getThinkchatInfo().getLineQueryList(mBank, mCity, mAddress, page);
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
				LineQueryList list = (LineQueryList) msg.obj;
				mPage = msg.arg1;
				if (mPage == 1) {
					mLineList.clear();
				}
				mLineList.addAll(list.mLineQueryList);
				mNoMore = list.mPageInfo == null || mPage >= list.mPageInfo.totalPage;
				if (mLineList.isEmpty()) {
					mFootText.setText(R.string.no_found);
				} else {
					mFootText.setText(mNoMore ? R.string.no_more_data : R.string.add_more);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLineList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.linequery_result_item, null);
			}
			LineQueryEntity line = mLineList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(line.name);
			((TextView) convertView.findViewById(R.id.bank_number)).setText("行号：" + line.number);
			((TextView) convertView.findViewById(R.id.bank_address)).setText("地址：" + line.address);
			((TextView) convertView.findViewById(R.id.bank_phone)).setText("电话：" + line.phone);
			return convertView;
		}
	}
}
