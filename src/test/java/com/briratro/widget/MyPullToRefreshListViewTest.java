/*
 * Puts MyPullToRefreshListView into a real activity and drives it with synthetic touches or direct
 * calls. Each state passed to the listener is recorded, in order, in mStates. Every test compares
 * that sequence: 1 then 2 while pulling far, 3 on refresh, 4 on completing, and 1 then 4 for a
 * short pull.
 */
package com.briratro.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briratro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPullToRefreshListViewTest {

	private MyPullToRefreshListView mContainer;
	private final List<Integer> mStates = new ArrayList<Integer>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mContainer = new MyPullToRefreshListView(activity, null);
		activity.setContentView(mContainer);
		// The view is measured and laid out at 480x800, so the drag distances act on a view of
		// real size.
		mContainer.measure(480, 800);
		mContainer.layout(0, 0, 480, 800);
		mContainer.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener() {
			@Override
			public void onChangeState(MyPullToRefreshListView container, int state) {
				mStates.add(state);
			}
		});
	}

	@Test
	public void clickRefreshRefreshesAndCompleteEndsIt() {
		mContainer.clickrefresh();
		// a second call still asks for a load: callers reload through it
		mContainer.clickrefresh();
		mContainer.onRefreshComplete();
		// completing when nothing is refreshing changes nothing
		mContainer.onRefreshComplete();
		// Each clickrefresh reports 3, the first completion reports 4, and the second completion
		// reports nothing.
		assertEquals(states(3, 3, 4), mStates);
	}

	@Test
	public void pullFarEnoughRefreshes() {
		// The finger goes down at 20, then moves to 60 and on to 400. That pull of 380 pixels is
		// long enough to reach state 3 on release.
		drag(0, 20, 60, 400);
		assertEquals(states(1, 2, 3), mStates);
		mContainer.onRefreshComplete();
		assertEquals(states(1, 2, 3, 4), mStates);
	}

	@Test
	public void shortPullFallsBackWithoutRefresh() {
		// A pull of only 20 pixels reports 1 and then 4 on release, and never 2 or 3.
		drag(0, 20, 40);
		assertEquals(states(1, 4), mStates);
	}

	@Test
	public void noPullWhileNothingListens() {
		mContainer.setOnChangeStateListener(null);
		drag(0, 20, 60, 400);
		// With no listener, even a long pull leaves the progress view GONE.
		assertEquals(View.GONE, mContainer.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	/**
	 * The first y is the DOWN, each later y is a MOVE, and the last y is repeated for the UP. All
	 * the events share one downTime, so they form a single gesture.
	 */
	private void drag(float... ys) {
		long time = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, time, ys[0]);
		for (int i = 1; i < ys.length; i++) {
			send(MotionEvent.ACTION_MOVE, time, ys[i]);
		}
		send(MotionEvent.ACTION_UP, time, ys[ys.length - 1]);
	}

	private void send(int action, long downTime, float y) {
		// x is fixed at 100, so only y changes. Each event is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		mContainer.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * This builds the expected list, so that assertEquals compares whole sequences.
	 */
	private static List<Integer> states(Integer... states) {
		List<Integer> list = new ArrayList<Integer>();
		for (Integer state : states) {
			list.add(state);
		}
		return list;
	}
}
