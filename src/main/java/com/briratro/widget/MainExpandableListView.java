/*
 * Adds pull-to-refresh to an ExpandableListView. A header view is kept above the list by a
 * negative top padding equal to its measured height, and it is revealed by reducing that padding
 * as the finger pulls down. While dragging, onTouchEvent moves between STATE_PULL and
 * STATE_RELEASE; a release far enough down enters STATE_REFRESHING. setState updates the arrow,
 * progress bar and text, and tells the listener of each change. The header stays open until the
 * owner calls onRefreshComplete, which hides it and returns to STATE_DONE.
 */
package com.briratro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.R;

/**
 * 可下拉刷新的分组列表：刷新头是列表的第一个HeaderView；
 * 状态改变时通知监听者，STATE_REFRESHING（2）时应加载数据，加载完调用onRefreshComplete
 */
public class MainExpandableListView extends ExpandableListView {

	/** 松开即可刷新 */
	public static final int STATE_RELEASE = 0;
	/** 下拉可以刷新 */
	public static final int STATE_PULL = 1;
	/** 正在刷新 */
	public static final int STATE_REFRESHING = 2;
	/** 刷新完成，刷新头隐藏 */
	public static final int STATE_DONE = 3;

	/** 手指移动距离与刷新头移动距离之比 */
	private static final int RATIO = 2;

	public interface OnChangeStateListener {
		void onChangeState(int whatState);
	}

	private View mHeader;
	private ImageView mArrowView;
	private ProgressBar mProgressBar;
	private TextView mTipsText;
	private int mHeaderHeight;
	/**
	 * Starts in STATE_DONE, matching the hidden header.
	 */
	private int mState = STATE_DONE;
	private float mStartY;
	/**
	 * True while a drag that began at, or later reached, the top of the list is being tracked;
	 * only such drags move the header.
	 */
	private boolean mIsRecording;
	private OnChangeStateListener mListener;

	public MainExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_head, null);
		mArrowView = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mTipsText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		// The header is measured with no limits before it is attached, because it has no size yet;
		// this gives its natural height for the hiding padding.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// Added as a non-selectable header, so it is never selected as an item.
		addHeaderView(mHeader, null, false);
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	/** 刷新结束，隐藏刷新头 */
	public void onRefreshComplete() {
		setHeaderPadding(-mHeaderHeight);
		setState(STATE_DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracks the drag only when the first visible row is the header, that is, when the
			// list is at its top.
			mIsRecording = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower starts counting from the point where the list reaches its
			// top, so the header does not jump.
			if (!mIsRecording && getFirstVisiblePosition() == 0) {
				mIsRecording = true;
				mStartY = ev.getY();
			}
			if (mIsRecording && mState != STATE_REFRESHING) {
				// Finger travel is halved. With a 60 px header, pulling 90 px gives distance 45,
				// padding -15 and STATE_PULL; pulling 120 px gives 60, padding 0 and
				// STATE_RELEASE.
				float distance = (ev.getY() - mStartY) / RATIO;
				if (distance > 0) {
					setHeaderPadding((int) distance - mHeaderHeight);
					setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					// Keeps the header pinned at the top while it is pulled; returning true stops
					// the list from scrolling with the finger.
					setSelection(0);
					return true;
				} else if (mState != STATE_DONE) {
					setHeaderPadding(-mHeaderHeight);
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsRecording = false;
			// A release past the full height keeps the header fully shown during the refresh; a
			// shorter pull just hides it.
			if (mState == STATE_RELEASE) {
				setHeaderPadding(0);
				setState(STATE_REFRESHING);
			} else if (mState == STATE_PULL) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		// Repeated moves in the same state do nothing, so the listener hears each change only
		// once.
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_PULL:
		case STATE_DONE:
			mProgressBar.setVisibility(View.GONE);
			mArrowView.setVisibility(View.VISIBLE);
			mArrowView.setRotation(0);
			mTipsText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE:
			mProgressBar.setVisibility(View.GONE);
			mArrowView.setVisibility(View.VISIBLE);
			mArrowView.setRotation(180);
			mTipsText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowView.setVisibility(View.GONE);
			mTipsText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
		// The listener hears every change, including STATE_DONE from onRefreshComplete.
		if (mListener != null) {
			mListener.onChangeState(state);
		}
	}

	/**
	 * Only the top padding changes; the other sides keep the layout's values.
	 */
	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}
}
