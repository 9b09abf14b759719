/*
 * Dialog button listener that shows a toast, using chargeView's context, whichever button was
 * pressed.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.DialogInterface;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

/**
 * 点击后显示提示
 * 
 */
final class EmptyToastListener implements DialogInterface.OnClickListener {
	private ChargeView chargeView;

	EmptyToastListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ShuoWanUtils.showToast(chargeView.getContext(), "");
	}
}
