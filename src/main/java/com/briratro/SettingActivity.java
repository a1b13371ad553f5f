/*
 * Settings screen where the title-bar back button and three rows all go through one onClick
 * handler. The back button closes the screen, and the server and feedback rows open their own
 * screens. Logout clears the stored login, broadcasts ACTION_LOGIN_OUT and closes.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briratro.global.Common;

/**
 * 设置：切换服务器、意见反馈、退出登录
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Receivers react to the logout only if they register for this exact action string.
	 */
	private static final String ACTION_LOGIN_OUT = "com.briratro.intent.action.ACTION_LOGIN_OUT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);

		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.setting));
		// This activity is the listener for all four click targets, so onClick has to tell them
		// apart by view id.
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.servername).setOnClickListener(this);
		findViewById(R.id.feedbacklayout).setOnClickListener(this);
		findViewById(R.id.logoutbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.servername:
			startActivity(new Intent(mContext, ServerActivity.class));
			break;
		case R.id.feedbacklayout:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.logoutbtn:
			// 清除登录信息，主界面收到广播后打开登录界面
			Common.saveLoginResult(mContext, null);
			sendBroadcast(new Intent(ACTION_LOGIN_OUT));
			finish();
			break;
		}
	}
}
