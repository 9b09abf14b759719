/*
 * Checks whether a UnionPay order has been paid and retries while ChargeView's query counter is
 * low.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * 银联订单查询结果：已支付显示支付成功；未到账时最多查询3次，仍未到账显示支付失败。
 * 
 */
final class UnionQueryListener implements ResultCallback {
	private ChargeView chargeView;

	UnionQueryListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onResult(boolean success, String message, String result) {
		chargeView.hidePayingDialog();
		if (success) {
			QueryOrderTask.showPaid(chargeView, result);
		} else if (chargeView.queryTime < 3) {
			chargeView.queryUnionOrder();
		} else {
			new PayFailedDialog(chargeView.getContext(), chargeView).setCancelable(true).showDialog();
		}
	}
}
