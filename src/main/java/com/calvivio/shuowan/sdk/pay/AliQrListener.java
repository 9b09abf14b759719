/*
 * Handles the Alipay QR order response: it always hides the paying dialog first, then stores
 * orderid and paytime on chargeView and turns the qrcode text into a bitmap through
 * WechatQrListener. On success the QR dialog opens and polling starts with type zfbqr.
 */
package com.calvivio.shuowan.sdk.pay;

import android.graphics.Bitmap;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import org.json.JSONObject;

/**
 * 支付宝扫码下单结果：data 为 {"orderid","paytime","qrcode"}，显示二维码并开始轮询；失败时恢复原价。
 * 
 */
final class AliQrListener implements ResultCallback {
	private ChargeView chargeView;
	private double originPrice;

	AliQrListener(ChargeView chargeView, double originPrice) {
		this.chargeView = chargeView;
		this.originPrice = originPrice;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		chargeView.hidePayingDialog();
		Bitmap bitmap = null;
		if (success) {
			try {
				JSONObject json = new JSONObject(data);
				chargeView.orderid = json.getString("orderid");
				chargeView.payTime = json.optString("paytime");
				bitmap = WechatQrListener.createQrBitmap(json.optString("qrcode"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A server success with unusable data replaces the server message, so the toast
			// explains the missing code.
			if (bitmap == null) {
				message = "无法获取二维码";
			}
		}
		// Every failure path ends here: the original price is restored and the message shown.
		if (bitmap == null) {
			chargeView.price = originPrice;
			ShuoWanUtils.showToast(chargeView.getContext(), message);
			return;
		}
		chargeView.showQrDialog("zfbqr", bitmap);
		chargeView.startPolling("zfbqr");
	}
}
