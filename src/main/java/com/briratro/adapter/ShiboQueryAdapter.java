/*
 * Binds ShiborEntity rows showing the term, the rate and the change as sent by the server. The
 * change is red when type is "up" and green for any other value, including null.
 */
package com.briratro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.ShiborEntity;

import java.util.List;

/**
 * Shibor利率列表：期限、利率、涨跌（上涨红色，下跌绿色）
 */
public class ShiboQueryAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ShiborEntity> mList;

	public ShiboQueryAdapter(Context context, List<ShiborEntity> list) {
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
		// Every bind rewrites all three texts and the colour, so a recycled row never keeps a
		// stale colour.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shiborquery_item, null);
		}
		ShiborEntity entity = mList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.name);
		((TextView) convertView.findViewById(R.id.shibor)).setText(entity.data);
		TextView bpView = (TextView) convertView.findViewById(R.id.bp);
		bpView.setText(entity.bp);
		// The literal is the receiver of equals, so a null type never throws and simply takes the
		// green branch.
		bpView.setTextColor(Color.parseColor("up".equals(entity.type) ? "#E03C3C" : "#2E9E4F"));
		return convertView;
	}
}
