/*
 * Pull-to-refresh container whose list child is a TreeView and which has its own listener type.
 * The protected hooks are overridden so that only the tree listener enables pulling and receives
 * state changes; a listener set through the base setter is ignored.
 */
package com.briratro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briratro.R;
import com.briratro.treeview.TreeView;

/**
 * 下拉刷新的树形列表，状态与MyPullToRefreshListView相同（3为正在刷新）
 */
public class MyPullToRefreshTreeView extends MyPullToRefreshListView {

	public interface OnChangeStateListener {
		void onChangeState(MyPullToRefreshTreeView container, int state);
	}

	private OnChangeStateListener mTreeListener;

	public MyPullToRefreshTreeView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.pull_to_refresh_treeview);
	}

	/**
	 * The cast holds only because the tree layout's second child is a TreeView.
	 */
	@Override
	public TreeView getList() {
		return (TreeView) super.getList();
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mTreeListener = listener;
	}

	@Override
	protected boolean hasListener() {
		return mTreeListener != null;
	}

	@Override
	protected void notifyChangeState(int state) {
		if (mTreeListener != null) {
			mTreeListener.onChangeState(this, state);
		}
	}
}
