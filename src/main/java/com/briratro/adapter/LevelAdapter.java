/*
 * Shows a fixed String array, one row per item, for choice dialogs. A row's position and id equal
 * its array index, and callers such as the category dialog use that index directly as the chosen
 * value.
 */
package com.briratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.R;

/**
 * 选择对话框的列表：每个字符串一行，位置即数组下标
 */
public class LevelAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mItems;

	public LevelAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row only has its text replaced, so it always shows the string at its current
		// index.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_popupwindow, null);
		}
		((TextView) convertView.findViewById(R.id.tv_list_item)).setText(mItems[position]);
		return convertView;
	}
}
