/*
 * Used as a Runnable whose run starts ApiClient.queryOrder for chargeView.orderid, passing itself
 * as the callback. onResult hides the paying dialog, then shows either success through showPaid or
 * a cancelable PayFailedDialog. UnionQueryListener reuses showPaid.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * 查询订单（微信支付返回后）：已支付显示支付成功，否则显示支付失败。
 * 
 */
class QueryOrderTask implements Runnable, ResultCallback {
	final ChargeView chargeView;

	QueryOrderTask(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public void run() {
		ApiClient.queryOrder(chargeView.getContext(), chargeView.orderid, this);
	}

	@Override
	public final void onResult(boolean success, String message, String result) {
		chargeView.hidePayingDialog();
		if (success) {
			showPaid(chargeView, result);
		} else {
			new PayFailedDialog(chargeView.getContext(), chargeView).setCancelable(true).showDialog();
		}
	}

	/** 订单已支付：显示支付成功 */
	static void showPaid(ChargeView chargeView, String result) {
		// Only this exact literal leads to PaySuccessDialog. Any other result, including null,
		// leads to PaySuccessView.
		if ("sucess".equals(result)) {
			new PaySuccessDialog(chargeView.getContext(), chargeView).showDialog();
		} else {
			new PaySuccessView(chargeView.getContext(), chargeView).show();
		}
	}
}
