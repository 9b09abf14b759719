package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * 查询订单（微信支付返回后）：已支付显示支付成功，否则显示支付失败。
 * 
 */
final class QueryOrderTask implements Runnable, ResultCallback {
	private ChargeView chargeView;

	QueryOrderTask(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void run() {
		ApiClient.queryOrder(chargeView.getContext(), chargeView.orderid, this);
	}

	@Override
	public final void onResult(boolean success, String message, String result) {
		chargeView.hidePayingDialog();
		if (success) {
			if ("sucess".equals(result)) {
				new PaySuccessDialog(chargeView.getContext(), chargeView).showDialog();
			} else {
				new PaySuccessView(chargeView.getContext(), chargeView).show();
			}
		} else {
			new PayFailedDialog(chargeView.getContext(), chargeView).setCancelable(true).showDialog();
		}
	}
}
