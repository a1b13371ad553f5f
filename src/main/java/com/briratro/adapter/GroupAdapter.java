/*
 * Binds TCGroup search results into rows that show the logo, name, member count and description.
 * One ImageLoader is shared by all rows. Each header ImageView is tagged with its logo URL before
 * the load starts.
 */
package com.briratro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.global.ImageLoader;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.List;

/**
 * 群组搜索结果：群头像、群名、人数、简介
 */
public class GroupAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TCGroup> mList;
	private final ImageLoader mImageLoader = new ImageLoader();

	public GroupAdapter(Context context, List<TCGroup> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item, null);
		}
		TCGroup group = mList.get(position);
		ImageView header = (ImageView) convertView.findViewById(R.id.header);
		String logo = group.getGroupLogoSmall();
		header.setTag(logo);
		// The default icon is shown when there is no logo, or when the shared loader's buffer has
		// no entry for that logo yet. A logo that is already buffered skips the placeholder and
		// goes straight to getBitmap.
		if (TextUtils.isEmpty(logo) || mImageLoader.getImageBuffer().get(logo) == null) {
			header.setImageResource(R.drawable.group_default_icon);
		}
		if (!TextUtils.isEmpty(logo)) {
			mImageLoader.getBitmap(mContext, header, null, logo, 0, false, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.group_menber_count)).setText(
				group.getGroupMenberCount() + "人");
		((TextView) convertView.findViewById(R.id.desc)).setText(group.getGroupDescription());
		return convertView;
	}
}
