/*
 * Handles the server reply that supplies a UnionPay transaction number. The paying dialog is
 * hidden on every outcome, and only a successful reply with a 21-character tn starts the UnionPay
 * payment; every other reply shows a toast. The order id, time and amount given at construction
 * are passed to the hosting SDKActivity together with tn.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;
import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

final class UnionPayCallback implements ResultCallback {

    private ChargeView chargeView;
    private final String amount;
    private final String orderId;
    private final String orderTime;

    UnionPayCallback(ChargeView chargeView, String orderId, String orderTime, String amount) {
        this.chargeView = chargeView;
        this.orderId = orderId;
        this.orderTime = orderTime;
        this.amount = amount;
    }

    @Override
    public final void onResult(boolean ok, String msg, String tn) {
        chargeView.hidePayingDialog();
        if (ok) {
            if (!TextUtils.isEmpty(tn) && tn.length() == 21) {
                // The context is cast both to SDKActivity and to Activity, so this path works only
                // when ChargeView lives in an SDKActivity.
                chargeView.unionTn = tn;
                ((SDKActivity) chargeView.getContext()).setUnionInfo(orderId, orderTime, tn, amount);
                // Constants.debug chooses the mode argument passed to startPay.
                UPPayAssistEx.startPay((Activity) chargeView.getContext(), null, null, tn,
                        Constants.debug ? "" : "");
            } else {
                ShuoWanUtils.showToast(chargeView.getContext(), "");
            }
        } else {
            ShuoWanUtils.showToast(chargeView.getContext(), "");
        }
    }
}
