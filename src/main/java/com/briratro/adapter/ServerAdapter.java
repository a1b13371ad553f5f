/*
 * Lists saved Server entries and marks the current one. In edit mode (mIsCancel true) it shows a
 * delete button on rows that are neither default nor current. Deleting removes the row from the
 * held list, saves the whole list through Common.saveServerList and sends
 * ACTION_REFRESH_SERVER_LIST. The adapter never calls notifyDataSetChanged itself, so the list is
 * redrawn only by whoever handles that broadcast.
 */
package com.briratro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.ServerActivity;
import com.briratro.entity.Server;
import com.briratro.global.Common;

import java.util.List;

/**
 * 服务器列表：当前服务器带选中标记；编辑状态（mIsCancel）下，
 * 默认和当前以外的服务器显示删除按钮，删除后保存列表并通知刷新
 */
public class ServerAdapter extends BaseAdapter {

	/**
	 * Public flag that getView reads on each bind; a change shows only after the list is redrawn.
	 */
	public boolean mIsCancel = false;

	private final Context mContext;
	private List<Server> mList;

	public ServerAdapter(Context context, List<Server> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Replaces the list reference without notifying the view; notifyDataSetChanged has to follow
	 * for the rows to change.
	 */
	public void setData(List<Server> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.server_item, null);
		}
		Server server = mList.get(position);
		((TextView) convertView.findViewById(R.id.servername)).setText(server.mTitle);
		((TextView) convertView.findViewById(R.id.server_address)).setText(server.mLogisticServer);
		convertView.findViewById(R.id.currentIcon).setVisibility(
				server.mIsCurrent ? View.VISIBLE : View.GONE);
		View deleteBtn = convertView.findViewById(R.id.deletebtn);
		deleteBtn.setVisibility(mIsCancel && !server.mIsDefault && !server.mIsCurrent
				? View.VISIBLE : View.GONE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mList.remove(position);
				Common.saveServerList(mContext, mList);
				mContext.sendBroadcast(new Intent(
						ServerActivity.ACTION_REFRESH_SERVER_LIST));
			}
		});
		return convertView;
	}
}
