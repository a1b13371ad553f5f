/*
 * Hosts three tabs over one container and guards them with a login check. onCreate builds one tab
 * view per fragment, shows the first tab, registers for the logout broadcast and opens
 * LoginActivity when no login result is stored. Both the broadcast and that check go through
 * showLogin. onActivityResult closes this activity if the user leaves login without signing in.
 * The receiver registered in onCreate is released in onDestroy.
 */
package com.briratro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.Fragment.FriendsFragment;
import com.briratro.Fragment.IndexFragment;
import com.briratro.Fragment.ProfileFragment;
import com.briratro.global.Common;

/**
 * 主界面：首页、好友、我的三个标签；没有登录或收到退出登录广播时打开登录界面
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private static final int LOGIN_REQUEST = 1001;
	private static final String ACTION_LOGIN_OUT = "com.briratro.intent.action.ACTION_LOGIN_OUT";

	/**
	 * The order here must match titles, icons and the tab views, since setCurrentTab pairs tab
	 * child i with fragment i.
	 */
	private Fragment[] mFragments = new Fragment[] { new IndexFragment(),
			new FriendsFragment(), new ProfileFragment() };
	private LinearLayout mTabs;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		int[] titles = { R.string.index_tab, R.string.friend_tab, R.string.profile_tab };
		int[] icons = { R.drawable.selector_tab_one, R.drawable.selector_tab_three,
				R.drawable.selector_tab_five };
		mTabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < mFragments.length; i++) {
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, mTabs, false);
			tab.setText(titles[i]);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
			// The tag carries the tab index that onClick hands to setCurrentTab.
			tab.setTag(i);
			tab.setOnClickListener(this);
			mTabs.addView(tab);
		}
		setCurrentTab(0);

		registerReceiver(mReceiver, new IntentFilter(ACTION_LOGIN_OUT));
		if (Common.getLoginResult(this) == null) {
			showLogin();
		}
	}

	private void showLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
	}

	/** 显示第index个标签的Fragment，第一次显示时才创建 */
	private void setCurrentTab(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Only the chosen tab is marked selected, so only its selector drawable shows the
			// active state.
			mTabs.getChildAt(i).setSelected(i == index);
			if (i == index) {
				if (mFragments[i].isAdded()) {
					ft.show(mFragments[i]);
				} else {
					ft.add(R.id.container, mFragments[i]);
				}
			} else if (mFragments[i].isAdded()) {
				ft.hide(mFragments[i]);
			}
		}
		// commitAllowingStateLoss lets the switch happen even after the activity state has been
		// saved. executePendingTransactions applies it at once instead of on a later pass of the
		// main loop.
		ft.commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		setCurrentTab((Integer) v.getTag());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 没有登录就返回时退出
		if (requestCode == LOGIN_REQUEST && resultCode != RESULT_OK
				&& Common.getLoginResult(this) == null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
