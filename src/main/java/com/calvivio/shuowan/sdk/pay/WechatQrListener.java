/*
 * Receives the WeChat scan-to-pay code, draws it as a QR bitmap, shows the QR dialog and starts
 * polling. A failed call, or a code that cannot be drawn, restores the original price and shows
 * the server message.
 */
package com.calvivio.shuowan.sdk.pay;

import android.graphics.Bitmap;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 微信扫码支付的二维码结果：显示二维码并开始轮询订单；失败时恢复原价。
 * 
 */
final class WechatQrListener implements ResultCallback {
	private ChargeView chargeView;
	private double originPrice;

	WechatQrListener(ChargeView chargeView, double originPrice) {
		this.chargeView = chargeView;
		this.originPrice = originPrice;
	}

	@Override
	public final void onResult(boolean success, String message, String code) {
		chargeView.hidePayingDialog();
		// A successful call with an empty code still produces a null bitmap and so takes the
		// failure path.
		Bitmap bitmap = success ? createQrBitmap(code) : null;
		if (bitmap == null) {
			chargeView.price = originPrice;
			ShuoWanUtils.showToast(chargeView.getContext(), message);
			return;
		}
		chargeView.showQrDialog("wxqrzf", bitmap);
		// Polling starts only after the dialog is shown, and both use the same "wxqrzf" type that
		// PollTask and QrDialogListener check.
		chargeView.startPolling("wxqrzf");
	}

	/** 把付款码画成二维码图片，内容为空或无法编码时返回 null */
	static Bitmap createQrBitmap(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		try {
			int size = 400;
			// Encodes a 400 by 400 module matrix; ZXing throws WriterException for content it
			// cannot encode.
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major fill: pixel (x=5, y=2) goes to index 2*400+5 = 805. Set modules
					// are opaque black and the rest opaque white.
					pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
