/*
 * Adapter that holds only the rows now shown, starting with a copy of the top-level elements.
 * toggle opens a row by inserting its children right after it. It closes a row by removing every
 * following row of deeper level, so the list stays in depth-first order. getView indents each row
 * by its level and shows an open or closed icon for rows that have children.
 */
package com.briratro.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.R;
import com.briratro.global.FeatureFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的适配器，只包含当前显示（已展开）的项
 */
public class TreeViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<TreeElement> mVisibleList;

	public TreeViewAdapter(Context context, List<TreeElement> elements) {
		mContext = context;
		// A copy, so inserting and removing rows never changes the caller's list.
		mVisibleList = new ArrayList<TreeElement>(elements);
	}

	/** 展开或收起有子项的一项 */
	void toggle(int position) {
		TreeElement element = mVisibleList.get(position);
		if (element.expanded) {
			// Removes following rows while they are deeper than this one. For example, a province
			// at level 0 followed by its three level-1 cities and then another province loses
			// exactly the three cities. Each removed row is marked collapsed, so it shows closed
			// when shown again.
			while (position + 1 < mVisibleList.size()
					&& mVisibleList.get(position + 1).level > element.level) {
				TreeElement child = mVisibleList.remove(position + 1);
				child.expanded = false;
			}
		} else {
			// Inserts only the direct children; deeper rows appear when each child is opened in
			// turn.
			mVisibleList.addAll(position + 1, element.children);
		}
		element.expanded = !element.expanded;
		// Tells the ListView to redraw, since every row after this one has moved.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVisibleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout params on the root of the XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tree_view_item_layout, null);
		}
		TreeElement element = mVisibleList.get(position);
		View layout = convertView.findViewById(R.id.parent_layout);
		// Left padding grows 20 dp per level: level 0 gets 12 dp and level 1 gets 32 dp, converted
		// to pixels.
		layout.setPadding(FeatureFunction.dip2px(mContext, 12 + 20 * element.level),
				layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
		ImageView icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
		if (element.isHasChild()) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(element.expanded ? R.drawable.tree_view_icon_open
					: R.drawable.tree_view_icon_close);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so titles at the same level line
			// up.
			icon.setVisibility(View.INVISIBLE);
		}
		((TextView) convertView.findViewById(R.id.tree_view_item_title)).setText(element.getTitle());
		return convertView;
	}
}
