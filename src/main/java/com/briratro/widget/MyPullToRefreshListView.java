/*
 * Vertical container that puts a refresh header above a ListView and shows it when the user drags
 * down while the list is scrolled to the top. onInterceptTouchEvent decides when a downward drag
 * belongs to the container. onTouchEvent then moves the header by half the finger distance and
 * picks the pull or release state. Lifting the finger either starts a refresh or hides the header
 * again. Every state change goes through setState or clickrefresh, which update the header views
 * and notify the listener; the owner must call onRefreshComplete when loading ends.
 */
package com.briratro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.R;

/**
 * 下拉刷新列表：刷新头在列表上方（不是列表的HeaderView），列表在顶部时下拉显示；
 * 每次状态改变都通知监听者，STATE_REFRESHING（3）时应加载数据，加载完调用onRefreshComplete
 */
public class MyPullToRefreshListView extends LinearLayout {

	/** 下拉可以刷新 */
	public static final int STATE_PULL = 1;
	/** 松开即可刷新 */
	public static final int STATE_RELEASE = 2;
	/** 正在刷新 */
	public static final int STATE_REFRESHING = 3;
	/** 刷新完成，刷新头隐藏 */
	public static final int STATE_DONE = 4;

	/** 手指移动距离与刷新头移动距离之比 */
	private static final int RATIO = 2;

	public interface OnChangeStateListener {
		void onChangeState(MyPullToRefreshListView container, int state);
	}

	private View mHeader;
	private ImageView mArrowView;
	private ProgressBar mProgressBar;
	private TextView mTipsText;
	private ListView mListView;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private float mStartY;
	private boolean mIsDragging;
	private final int mTouchSlop;
	private OnChangeStateListener mListener;

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.pull_to_refresh_view);
	}

	/** layout：刷新头（refresh_head）加上列表 */
	protected MyPullToRefreshListView(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater.from(context).inflate(layout, this, true);
		mHeader = findViewById(R.id.refresh_view);
		mArrowView = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mTipsText = (TextView) findViewById(R.id.pull_to_refresh_text);
		// The layout must put the header first and the list second, because the list is taken by
		// child position, not by id.
		mListView = (ListView) getChildAt(1);

		// The header has not been laid out yet, so it is measured unconstrained. A negative top
		// padding of its full height then hides it; for example, a height of 120 gives a padding
		// of -120.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
	}

	public ListView getList() {
		return mListView;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	/** 进入刷新状态并通知监听者，与下拉刷新相同 */
	public void clickrefresh() {
		// Unlike setState, this notifies even when the view is already refreshing, so a second
		// call reports REFRESHING again.
		setHeaderPadding(0);
		mState = STATE_REFRESHING;
		updateHeader();
		notifyChangeState(STATE_REFRESHING);
	}

	/** 刷新结束，隐藏刷新头 */
	public void onRefreshComplete() {
		setHeaderPadding(-mHeaderHeight);
		setState(STATE_DONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Interception starts only for a downward move past the touch slop while the list is
			// at the top and no refresh is running. Once it returns true, the rest of the gesture
			// goes to onTouchEvent.
			if (hasListener() && mState != STATE_REFRESHING && ev.getY() - mStartY > mTouchSlop && isListAtTop()) {
				mIsDragging = true;
			}
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!hasListener()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves are consumed but leave the header where it is.
			if (mState == STATE_REFRESHING) {
				return true;
			}
			// Example with a header height of 120: a 200 px drag gives a distance of 100, a
			// padding of -20 and PULL. A 240 px drag gives 120, a padding of 0 and RELEASE. A
			// longer drag pushes the padding above 0.
			float distance = (ev.getY() - mStartY) / RATIO;
			if (distance <= 0) {
				setHeaderPadding(-mHeaderHeight);
				setState(STATE_DONE);
			} else {
				setHeaderPadding((int) distance - mHeaderHeight);
				setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			// Releasing in PULL hides the header again. DONE needs nothing, and REFRESHING stays
			// until onRefreshComplete is called.
			if (mState == STATE_RELEASE) {
				clickrefresh();
			} else if (mState == STATE_PULL) {
				onRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 没有监听者时不能下拉，免得一直停在刷新状态；子类用自己的监听者时重写 */
	protected boolean hasListener() {
		return mListener != null;
	}

	/** 通知监听者；子类用自己的监听者时重写 */
	protected void notifyChangeState(int state) {
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top. Otherwise the first item must be visible with
		// its top not above the list's top padding.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private void setState(int state) {
		// Repeated moves within the same state are ignored, so the listener hears each transition
		// once.
		if (state == mState) {
			return;
		}
		mState = state;
		updateHeader();
		notifyChangeState(state);
	}

	private void updateHeader() {
		switch (mState) {
		case STATE_PULL:
		case STATE_DONE:
			mProgressBar.setVisibility(View.GONE);
			mArrowView.setVisibility(View.VISIBLE);
			// PULL and DONE reset the rotation, because RELEASE turns the arrow and REFRESHING
			// leaves it as it was.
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
	}

	private void setHeaderPadding(int top) {
		// Only the top padding changes; the other three paddings are kept.
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}
}
