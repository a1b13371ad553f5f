/*
 * Shows a paged feed of posts using PageListActivity's paging. onCreate installs the list and
 * footer through setupList, then asks for page 1. loadPage fetches each page from
 * Common.getThinkchatInfo().shareList on the base class's worker thread, and itemsOf takes the
 * post list out of the FriendsLoop reply. The adapter reads mItemList, which the base class fills
 * and clears on the main thread.
 */
package com.briratro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.FriendsLoop;
import com.briratro.entity.FriendsLoopItem;
import com.briratro.entity.PageList;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;

import java.util.List;

/**
 * 朋友圈：自己和好友的动态，分页，点击列表底部加载下一页
 */
public class FriensLoopActivity extends PageListActivity<FriendsLoopItem> {
	private ImageLoader mImageLoader = new ImageLoader();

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
			// Rows are recycled, so the default header is set first; otherwise a post with no
			// headsmall would keep the previous row's picture.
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
		// setupList must run before getList, because a finished load updates the footer text and
		// the adapter that setupList installs.
		setupList((ListView) findViewById(R.id.listview), mAdapter);
		getList(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	protected PageList loadPage(int page) throws ThinkchatException {
		return Common.getThinkchatInfo().shareList(page, "");
	}

	@Override
	protected List<FriendsLoopItem> itemsOf(PageList list) {
		// Casts the reply from loadPage to reach its post list. A shareList result of any other
		// type would throw ClassCastException here, on the main thread.
		return ((FriendsLoop) list).mFriendsLoopList;
	}
}
