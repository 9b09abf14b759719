/*
 * Handles the result of paying with ShuoWan coins and sends the player either to the success
 * dialog or back to the charge screen.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.SuccessCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

/**
 * 说玩币支付结果：成功显示支付成功；失败时恢复原价，留在充值中心（余额由 PayRequestTask 重新加载）。
 * 
 */
final class PtbPayListener implements SuccessCallback {
	private ChargeView chargeView;
	private double originPrice;

	PtbPayListener(ChargeView chargeView, double originPrice) {
		this.chargeView = chargeView;
		this.originPrice = originPrice;
	}

	@Override
	public final void onResult(boolean success) {
		if (success) {
			new PaySuccessDialog(chargeView.getContext(), chargeView).showDialog();
		} else {
			// Puts back the price captured when the payment started, so a retry starts from it.
			chargeView.price = originPrice;
			ShuoWanUtils.showToast(chargeView.getContext(), "支付失败，请稍后再试");
		}
	}
}
