/*
 * When the QR dialog closes, this listener stops polling and issues one final order query, chosen
 * by the pay type.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.DialogInterface;

/**
 * 关闭二维码对话框：停止轮询，再查一次订单（关闭前可能已付款）。
 * 
 */
final class QrDialogListener implements DialogInterface.OnDismissListener {
	private ChargeView chargeView;
	private String payType;

	QrDialogListener(ChargeView chargeView, String payType) {
		this.chargeView = chargeView;
		this.payType = payType;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The flag is set before the timer is cancelled, so any PollTask tick already under way
		// sees it and posts nothing.
		chargeView.isClosedQrDialog = true;
		if (chargeView.pollingTimer != null) {
			// cancel stops future runs; purge drops the cancelled tasks from the timer's queue.
			chargeView.pollingTimer.cancel();
			chargeView.pollingTimer.purge();
		}
		if ("wxqrzf".equals(payType)) {
			chargeView.queryOrder();
		} else {
			chargeView.queryAliQRcodeResult();
		}
	}
}
