/*
 * Routes the back event to the charge view by simulating a click on it, so the view's own click
 * handling decides what to show.
 */
package com.calvivio.shuowan.sdk.patch.callback;

import com.calvivio.shuowan.sdk.base.utils.EventCallback;
import com.calvivio.shuowan.sdk.pay.ChargeView;

/**
 * 充值中心的返回键（event.key.back）：弹出取消支付的确认框。
 */
public final class PayBackCallback implements EventCallback {
	private final ChargeView chargeView;

	public PayBackCallback(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public void onEvent(Object... args) {
		chargeView.performClick();
	}
}
