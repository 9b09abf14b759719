/*
 * Handles the order-creation response: on success it stores orderid and paytime on chargeView,
 * then dispatches on payType to the matching ChargeView payment call. A failure, a missing orderid
 * or an unknown type hides the paying dialog, restores originPrice and shows a toast.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import org.json.JSONObject;

/**
 * 下单结果回调：data 为 {"orderid","paytime"}，按支付方式继续支付；下单失败时恢复原价。
 * 
 */
final class PayListener implements ResultCallback {
	private ChargeView chargeView;
	private double originPrice;
	private String payType;

	PayListener(ChargeView chargeView, double originPrice, String payType) {
		this.chargeView = chargeView;
		this.originPrice = originPrice;
		this.payType = payType;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		if (success) {
			try {
				JSONObject json = new JSONObject(data);
				chargeView.orderid = json.getString("orderid");
				chargeView.payTime = json.optString("paytime");
			} catch (Exception e) {
				// Malformed data or a missing orderid counts as a failed order, so it drops into
				// the restore path below.
				success = false;
				message = "订单数据错误";
			}
		}
		if (!success) {
			chargeView.hidePayingDialog();
			chargeView.price = originPrice;
			ShuoWanUtils.showToast(chargeView.getContext(), message);
			return;
		}
		if ("ptb".equals(payType)) {
			chargeView.hidePayingDialog();
			// ptbPay 自己扣除所选的券
			chargeView.price = originPrice;
			chargeView.ptbPay();
		} else if ("wxzf".equals(payType)) {
			// The wxzf, zfb and ylzf branches leave the paying dialog open and the price unchanged
			// for those calls to use.
			chargeView.wechatPay();
		} else if ("wxqrzf".equals(payType)) {
			chargeView.hidePayingDialog();
			// The QR branch receives the original price as an argument instead of having it
			// written back here.
			chargeView.payByWechatQrcode(originPrice);
		} else if ("zfb".equals(payType)) {
			chargeView.aliPay();
		} else if ("ylzf".equals(payType)) {
			chargeView.unionPay();
		} else {
			chargeView.hidePayingDialog();
			chargeView.price = originPrice;
			ShuoWanUtils.showToast(chargeView.getContext(), "暂不支持该支付方式");
		}
	}
}
