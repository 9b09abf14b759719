/*
 * The game implements this to receive the outcome of a payment.
 */
package com.calvivio.shuowan.sdk.yt;

/**
 * 游戏接收支付结果的监听器
 */
public interface PaymentListener {
	void paymentSuccess(PaymentCallbackInfo info);

	void paymentError(PaymentErrorMsg error);
}
