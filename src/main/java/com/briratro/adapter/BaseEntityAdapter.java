/*
 * List adapter for selection dialogs that shows the name field of each BaseEntity in a one-text
 * row. A row's id is just its position, so callers map clicks back by indexing the same list.
 */
package com.briratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.BaseEntity;

import java.util.List;

/**
 * 选择对话框的列表：每项显示名称，位置即列表下标
 */
public class BaseEntityAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<BaseEntity> mList;

	public BaseEntityAdapter(Context context, List<BaseEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows only get their text rewritten, so a reused row never keeps an old name.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_popupwindow, null);
		}
		((TextView) convertView.findViewById(R.id.tv_list_item)).setText(mList.get(position).name);
		return convertView;
	}
}
