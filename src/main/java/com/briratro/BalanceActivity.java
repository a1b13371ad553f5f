/*
 * Shows the logged-in user's balance and opens RechargeActivity from the recharge button.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratro.entity.User;
import com.briratro.global.Common;

/**
 * 我的余额：显示登录用户的余额，可进入充值
 */
public class BalanceActivity extends BaseActivity {

	private TextView mBalanceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_layout);

		setTitleContent(R.drawable.back_btn, 0, mContext.getString(R.string.balance));
		mLeftBtn.setOnClickListener(this);
		mBalanceView = (TextView) findViewById(R.id.balance);
		findViewById(R.id.recharge).setOnClickListener(this);
	}

	/**
	 * The balance is read here rather than in onCreate, so it is redrawn on every return from
	 * recharging. It uses whatever login result Common holds at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		User user = Common.getLoginResult(mContext);
		// Falls back to "0" when there is no login result or the money string is null or empty, so
		// the view shows ￥0 and never ￥null.
		String money = "0";
		if (user != null && user.money != null && !user.money.equals("")) {
			money = user.money;
		}
		mBalanceView.setText("￥" + money);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.recharge:
			startActivity(new Intent(mContext, RechargeActivity.class));
			break;
		}
	}
}
