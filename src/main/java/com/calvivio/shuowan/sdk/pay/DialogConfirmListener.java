/*
 * Confirm action for a prompt dialog: it always dismisses the dialog and, only when built with
 * isCancel true, also calls chargeView.cancelPay.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;

import com.calvivio.shuowan.sdk.patch.DialogActionListener;

/**
 * 提示对话框的确定按钮：关闭对话框，isCancel 时取消支付。
 * 
 */
final class DialogConfirmListener implements DialogActionListener {
	private ChargeView chargeView;
	private AlertDialog dialog;
	private boolean isCancel;

	DialogConfirmListener(ChargeView chargeView, AlertDialog dialog, boolean isCancel) {
		this.chargeView = chargeView;
		this.dialog = dialog;
		this.isCancel = isCancel;
	}

	@Override
	public final void onAction() {
		dialog.dismiss();
		if (isCancel) {
			chargeView.cancelPay();
		}
	}
}
