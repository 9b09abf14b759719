/*
 * Queries the Alipay order held in chargeView.orderid, passing itself as the callback so
 * QueryOrderTask handles the reply.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;

/**
 * 查询支付宝订单（支付宝支付返回后或关闭支付宝二维码后）：已支付显示支付成功，否则显示支付失败。
 * 
 */
final class AliQrQueryTask extends QueryOrderTask {

	AliQrQueryTask(ChargeView chargeView) {
		super(chargeView);
	}

	@Override
	public final void run() {
		ApiClient.queryAliOrder(chargeView.getContext(), chargeView.orderid, this);
	}
}
