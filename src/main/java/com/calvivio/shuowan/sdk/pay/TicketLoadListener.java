/*
 * Handles a coupon load result by first replacing chargeView.ticketList with a new empty list. On
 * success it calls getCoupon and appends the vouchers parsed from data; on failure it toasts the
 * message and finishes chargeView, leaving the list empty.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

import java.util.ArrayList;

/**
 * 优惠券加载结果回调。
 * 
 */
final class TicketLoadListener implements ResultCallback {
	private ChargeView chargeView;

	TicketLoadListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		// 初始化券列表
		chargeView.ticketList = new ArrayList<>();
		if (success) {
			// 可用券
			chargeView.getCoupon();
			// 过期券
			chargeView.ticketList.addAll(ShuoWanUtils.parseVoucherList(data));
		} else {
			// 提示错误信息
			ShuoWanUtils.showToast(chargeView.getContext(), message);
			chargeView.finish();
		}
	}
}
