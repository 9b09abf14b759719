/*
 * Turns the server's list of payment methods into PayWay entries for ChargeView. The paying dialog
 * is always hidden first. A non-empty list is stored in chargeView.payList before initPayWay runs;
 * an empty one shows a toast and finishes the charge screen.
 */
package com.calvivio.shuowan.sdk.pay;

import android.text.TextUtils;

import com.calvivio.shuowan.sdk.entity.PayWay;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付方式加载结果回调：数组，每项 {"name","type"}。
 * 
 */
final class PayWayLoadListener implements ResultCallback {
	private ChargeView chargeView;

	PayWayLoadListener(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	public final void onResult(boolean success, String message, String data) {
		chargeView.hidePayingDialog();
		ArrayList<PayWay> payList = new ArrayList<>();
		if (success && data != null) {
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// optString gives an empty string for a missing key, so an item without "name"
					// or "type" is still added.
					payList.add(new PayWay(json.optString("name"), json.optString("type")));
				}
			} catch (JSONException e) {
				// A malformed item stops the loop but keeps what was already parsed. If the third
				// element is not an object, the first two entries stay in the list.
				e.printStackTrace();
			}
		}
		if (payList.isEmpty()) {
			// A failed call that carries a message shows that message. A success with no entries,
			// or a failure without text, shows the default notice.
			ShuoWanUtils.showToast(chargeView.getContext(), success || TextUtils.isEmpty(message) ? "暂无可用的支付方式" : message);
			chargeView.finish();
			return;
		}
		chargeView.payList = payList;
		chargeView.initPayWay();
	}
}
