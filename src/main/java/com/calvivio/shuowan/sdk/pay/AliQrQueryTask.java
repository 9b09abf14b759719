package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * 查询支付宝订单（支付宝支付返回后或关闭支付宝二维码后）：已支付显示支付成功，否则显示支付失败。
 * 
 */
final class AliQrQueryTask implements Runnable, ResultCallback {
	private ChargeView chargeView;

	AliQrQueryTask(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void run() {
		ApiClient.retryQueryOrder(chargeView.getContext(), chargeView.orderid, this);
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
