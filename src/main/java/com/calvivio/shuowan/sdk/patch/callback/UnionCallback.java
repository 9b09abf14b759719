/*
 * Passes an activity result from the payment plugin to the charge view, using only the resultCode
 * and the data Intent.
 */
package com.calvivio.shuowan.sdk.patch.callback;

import android.content.Intent;

import com.calvivio.shuowan.sdk.base.utils.EventCallback;
import com.calvivio.shuowan.sdk.pay.ChargeView;

/**
 * 银联支付插件返回的结果（event.key.activity_result：requestCode, resultCode, data）交给充值中心。
 */
public final class UnionCallback implements EventCallback {
	private final ChargeView chargeView;

	public UnionCallback(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public void onEvent(Object... args) {
		// Missing or short args are dropped. args[0], the request code, is never checked, so every
		// activity result with three args reaches the charge view.
		if (args == null || args.length < 3) {
			return;
		}
		chargeView.unionCallbackAction((Integer) args[1], (Intent) args[2]);
	}
}
