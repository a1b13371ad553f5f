/*
 * Shared paging for list screens. A subclass calls setupList, then getList(1). getList runs the
 * subclass's loadPage on a new thread and posts a successful reply to mHandler. On the main thread
 * mHandler stores the page number, appends itemsOf(reply) to mItemList and updates the footer.
 * Tapping the footer requests mPage + 1 when more pages exist and no load is running. Failures go
 * to the base handler with their error text.
 */
package com.briratro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.PageList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表界面的基类：列表底部显示加载状态，点击底部加载下一页；子类给出每页的请求和应答中的列表
 */
public abstract class PageListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {
	protected List<T> mItemList = new ArrayList<T>();
	private BaseAdapter mAdapter;
	private TextView mFootText;
	private int mPage = 1;
	/**
	 * Starts true, so footer taps do nothing until a first page has reported how many pages exist.
	 */
	private boolean mNoMore = true;
	private boolean mIsLoading = false;

	/** 在后台线程请求第page页 */
	protected abstract PageList loadPage(int page) throws ThinkchatException;

	/** 应答中本页的列表 */
	protected abstract List<T> itemsOf(PageList list);

	/** 点击了列表的第position项 */
	protected void onRowClick(int position) {
	}

	/** 给列表加上显示加载状态的底部和适配器 */
	protected void setupList(ListView listView, BaseAdapter adapter) {
		View footView = LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		footView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
		mFootText = (TextView) footView.findViewById(R.id.hometab_footer_text);
		mFootText.setText("");
		listView.addFooterView(footView);
		mAdapter = adapter;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer comes after the item rows, so any position at or past the item count is the
		// footer.
		if (position < mItemList.size()) {
			onRowClick(position);
		} else if (!mNoMore && !mIsLoading) {
			// 点击列表底部加载下一页
			getList(mPage + 1);
		}
	}

	protected void getList(final int page) {
		// Without a network the request is skipped and mIsLoading stays false, so the footer can
		// be tapped again.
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
					PageList list = loadPage(page);
					if (list != null && list.mState != null && list.mState.code == 0) {
						msg.what = 11113;
						msg.arg1 = page;
						msg.obj = list;
						mHandler.sendMessage(msg);
						return;
					}
					// The error text is null when there was no reply or the reply had no state.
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
				PageList list = (PageList) msg.obj;
				mPage = msg.arg1;
				// Page 1 replaces the list, so a new search or reload does not append to old rows.
				if (mPage == 1) {
					mItemList.clear();
				}
				mItemList.addAll(itemsOf(list));
				// Example: with totalPage 3, loading page 3 sets mNoMore true and shows the
				// no_more_data footer. A missing mPageInfo is treated as the last page.
				mNoMore = list.mPageInfo == null || mPage >= list.mPageInfo.totalPage;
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
