/*
 * A ListView that shows a TreeViewAdapter built by initData and handles taps. Tapping a row that
 * has children makes the adapter expand or collapse it. Tapping a row without children passes its
 * position and the adapter to the LastLevelItemClickListener, so the caller can read the item.
 * initData must run before any tap, since the click handler uses mAdapter.
 */
package com.briratro.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * 树形列表：点击有子项的一项展开或收起，点击最后一级的一项回调LastLevelItemClickListener
 */
public class TreeView extends ListView {

	public interface LastLevelItemClickListener {
		void onLastLevelItemClick(int position, TreeViewAdapter adapter);
	}

	private TreeViewAdapter mAdapter;
	private LastLevelItemClickListener mCallBack;

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's visible rows, which shift as rows open and close.
				TreeElement element = (TreeElement) mAdapter.getItem(position);
				if (element.isHasChild()) {
					mAdapter.toggle(position);
				} else if (mCallBack != null) {
					mCallBack.onLastLevelItemClick(position, mAdapter);
				}
			}
		});
	}

	public void setLastLevelItemClickCallBack(LastLevelItemClickListener callBack) {
		mCallBack = callBack;
	}

	/** 显示第一级的各项（收起状态） */
	public void initData(Context context, List<TreeElement> elements) {
		for (TreeElement element : elements) {
			// Clears expanded on the given elements so a reused tree starts collapsed, matching
			// the adapter, which shows only these elements at first.
			element.expanded = false;
		}
		mAdapter = new TreeViewAdapter(context, elements);
		setAdapter(mAdapter);
	}
}
