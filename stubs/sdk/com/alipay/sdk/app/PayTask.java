// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made; pay answers
// unpaid (resultStatus 6001) unless a test's own call to setPaidForTest(true) says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Result status of a paid order; anything else is unpaid. */
	public static final String PAID = "9000";

	private static boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	/** Returns "resultStatus={9000};..." when paid, "resultStatus={6001};..." otherwise. */
	public String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={" + PAID + "};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
