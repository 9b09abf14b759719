/*
 * Runs on the Timer's thread and only posts a message to chargeView.mHandler, so the order query
 * itself runs on the handler's thread. A pay type of "wxqrzf" picks the WeChat query; any other
 * value picks the Alipay one.
 */
package com.calvivio.shuowan.sdk.pay;

import java.util.TimerTask;

/**
 * 扫码支付的轮询：上一次查询结束后，让 PollHandler 再查一次订单（微信扫码查订单，支付宝扫码查支付宝订单）。
 * 
 */
final class PollTask extends TimerTask {
	private ChargeView chargeView;
	private String payType;

	PollTask(ChargeView chargeView, String payType) {
		this.chargeView = chargeView;
		this.payType = payType;
	}

	@Override
	public final void run() {
		// Skips this tick while a query is still in flight or once the QR dialog has been closed.
		if (chargeView.isPolling || chargeView.isClosedQrDialog) {
			return;
		}
		chargeView.mHandler.sendEmptyMessage("wxqrzf".equals(payType) ? ChargeView.MSG_QUERY_WECHAT_ORDER : ChargeView.MSG_QUERY_ALIPAY_ORDER);
	}
}
