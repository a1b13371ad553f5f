/*
 * Adds alipay, which runs PayTask.pay off the main thread on a new Thread and then posts the
 * outcome back to the UI thread.
 */
package com.briratro;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

/**
 * 支付界面的基类：通过支付宝支付服务器生成的订单
 */
public class BasePayActivity extends BaseActivity {

	/** 在后台线程打开订单并提示结果，支付成功后通知刷新用户信息 */
	public void alipay(final String url) {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(BasePayActivity.this).pay(url);
				// Only a result starting with resultStatus={9000} counts as paid. A null result or
				// any other status shows the unfinished message, and no refresh broadcast is sent.
				final boolean paid = result != null
						&& result.startsWith("resultStatus={9000}");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							showToast(mContext.getString(R.string.recharge_success));
							sendBroadcast(new Intent("com.briratro.intent.action.ACTION_REFRESH_USER"));
						} else {
							showToast("支付未完成");
						}
					}
				});
			}
		}.start();
	}
}
