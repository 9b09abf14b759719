/*
 * Carries the paid amount and a message to PaymentListener.paymentSuccess.
 */
package com.calvivio.shuowan.sdk.yt;

public final class PaymentCallbackInfo {
	public double money;
	public String msg;
}
