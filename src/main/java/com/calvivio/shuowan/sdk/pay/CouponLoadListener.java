/*
 * Turns the coupon-list response into PayItem entries appended to chargeView.ticketList. It then
 * always calls getPayWay, even after failure, null data or a parse error.
 */
package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券加载结果回调：加入券列表后加载支付方式。
 * 优惠券为数组，每项 {"id","name","amount","min"}：抵扣 amount 元，订单金额满 min 元可用。
 * 
 */
final class CouponLoadListener implements ResultCallback {
	private ChargeView chargeView;

	CouponLoadListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		if (success && data != null) {
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					PayItem coupon = new PayItem();
					coupon.id = json.optString("id");
					coupon.title = json.optString("name");
					coupon.discount = json.optDouble("amount", 0);
					coupon.minPrice = json.optInt("min", 0);
					// value reuses the raw amount text, so amount 5 gives "5元" while discount
					// holds 5.0 for arithmetic.
					coupon.value = json.optString("amount") + "元";
					coupon.description = "订单金额满" + coupon.minPrice + "元可用";
					chargeView.ticketList.add(coupon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 没有优惠券也可以支付
		chargeView.getPayWay();
	}
}
