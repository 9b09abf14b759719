/*
 * Runnable for a worker thread: it passes the prepared order string to Alipay's PayTask.pay, waits
 * for the result string, then posts it as message 1 to chargeView's handler.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 在子线程调用支付宝支付，结果（resultStatus={..};memo={..};result={..}）交给 PollHandler。
 * 
 */
final class AliPayTask implements Runnable {
	private ChargeView chargeView;
	private String payInfo;

	AliPayTask(ChargeView chargeView, String payInfo) {
		this.chargeView = chargeView;
		this.payInfo = payInfo;
	}

	@Override
	public final void run() {
		// The cast requires chargeView to live in an Activity context.
		PayTask payTask = new PayTask((Activity) chargeView.getContext());
		String result = payTask.pay(payInfo);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		chargeView.mHandler.sendMessage(msg);
	}
}
