// Stand-in for the Alipay SDK's pay call: pay(orderInfo) answers resultStatus={6001} (cancelled) unless a test's own
// call setPaid(true) makes it answer resultStatus={9000} (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	/**
	 * Ignores the activity, which Alipay's PayTask uses to show its pay screen.
	 */
	public PayTask(Activity activity) {
	}

	/** A test's own call: the next pay calls answer paid (true) or cancelled (false, the default). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Runs on a worker thread; returns resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
