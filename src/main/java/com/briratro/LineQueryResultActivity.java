/*
 * Lists search results one page at a time. The bank, city and address extras are read once in
 * onCreate and reused for every page that loadPage requests. PageListActivity runs each request
 * off the main thread, appends the rows and handles footer taps. LineAdapter draws each
 * LineQueryEntity from the shared mItemList.
 */
package com.briratro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.entity.LineQueryEntity;
import com.briratro.entity.LineQueryList;
import com.briratro.entity.PageList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.List;

/**
 * 线路查询结果：按银行（"bank"）、城市（"city"）和关键字（"address"）分页列出网点；点击列表底部加载下一页
 */
public class LineQueryResultActivity extends PageListActivity<LineQueryEntity> {
	private String mBank;
	private String mCity;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linquery_result_layout);
		setTitleContent(R.drawable.back_btn, 0, getString(R.string.linequery_result));
		mLeftBtn.setOnClickListener(this);
		mBank = getIntent().getStringExtra("bank");
		mCity = getIntent().getStringExtra("city");
		// The extras are passed on unchanged, so a missing one reaches getLineQueryList as null.
		mAddress = getIntent().getStringExtra("address");
		setupList((ListView) findViewById(R.id.listview), new LineAdapter());
		getList(1);
	}

	@Override
	public void onClick(View v) {
		// The base activity handles the click first; the back button then closes this screen.
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	protected PageList loadPage(int page) throws ThinkchatException {
		return Common.getThinkchatInfo().getLineQueryList(mBank, mCity, mAddress, page);
	}

	@Override
	protected List<LineQueryEntity> itemsOf(PageList list) {
		// Casts the reply back to the LineQueryList from getLineQueryList to reach its row list.
		return ((LineQueryList) list).mLineQueryList;
	}

	private class LineAdapter extends BaseAdapter {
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
				// Views are recycled, so every field below is set on each call and nothing from
				// the previous row remains.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.linequery_result_item, null);
			}
			LineQueryEntity line = mItemList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(line.name);
			((TextView) convertView.findViewById(R.id.bank_number)).setText("行号：" + line.number);
			((TextView) convertView.findViewById(R.id.bank_address)).setText("地址：" + line.address);
			((TextView) convertView.findViewById(R.id.bank_phone)).setText("电话：" + line.phone);
			return convertView;
		}
	}
}
