// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made; pay always
// answers unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * The activity is dropped here; the real PayTask uses it to show the payment screen, and its
	 * pay blocks until the user is done.
	 */
	public PayTask(Activity activity) {
	}

	/** Returns "resultStatus={6001};...", the answer of a payment the user did not complete. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
