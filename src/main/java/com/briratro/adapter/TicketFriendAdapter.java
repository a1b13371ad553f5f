/*
 * Lists ticket-friend articles by title. Any article whose isRead is not exactly "1" gets a new
 * tag, so null, empty or other values count as unread.
 */
package com.briratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.entity.TicketFriendEntity;

import java.util.List;

/**
 * 票友圈文章列表：未读（isRead不为"1"）的文章显示新标记
 */
public class TicketFriendAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TicketFriendEntity> mList;

	public TicketFriendAdapter(Context context, List<TicketFriendEntity> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ticketfriend_item, null);
		}
		TicketFriendEntity entity = mList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(entity.title);
		// Visibility is set on every bind in both directions, so a recycled row that was unread
		// does not keep its tag.
		convertView.findViewById(R.id.new_tag).setVisibility(
				"1".equals(entity.isRead) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
