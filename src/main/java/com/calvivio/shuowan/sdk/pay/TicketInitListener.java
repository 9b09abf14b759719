/*
 * Chains loading steps: once the coin-balance request returns, vouchers are loaded.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * 说玩币余额加载完成后加载代金券。
 * 
 */
final class TicketInitListener implements ResultCallback {
	private ChargeView chargeView;

	TicketInitListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		// Success, message and data are ignored, so vouchers are requested even when the balance
		// call failed.
		chargeView.getVoucher();
	}
}
