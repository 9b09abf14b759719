/*
 * Carries a result code, message and amount to PaymentListener.paymentError.
 */
package com.calvivio.shuowan.sdk.yt;

public final class PaymentErrorMsg {
	/** 2: 取消支付 */
	public int code;
	public String msg;
	public double money;
}
