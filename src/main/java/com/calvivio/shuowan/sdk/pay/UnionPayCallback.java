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
    private final String extraInfo;
    private final String orderId;
    private final String productId;

    UnionPayCallback(ChargeView chargeView, String orderId, String productId, String extraInfo) {
        this.chargeView = chargeView;
        this.orderId = orderId;
        this.productId = productId;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void onResult(boolean ok, String msg, String tn) {
        chargeView.hidePayingDialog();
        if (ok) {
            if (!TextUtils.isEmpty(tn) && tn.length() == 21) {
                chargeView.unionTn = tn;
                ((SDKActivity) chargeView.getContext()).setUnionInfo(orderId, productId, tn, extraInfo);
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
