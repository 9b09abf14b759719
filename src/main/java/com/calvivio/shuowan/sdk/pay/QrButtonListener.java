/*
 * Handles taps on the QR image; the payType comparison sends each tap either to ChargeView.pay or
 * to ChargeView.aliQrPay.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.View;

final class QrButtonListener implements View.OnClickListener {

    private PayOptionsLayout owner;

    QrButtonListener(PayOptionsLayout layout) {
        owner = layout;
    }

    @Override
    public final void onClick(View view) {
        if ("".equals(owner.payType)) {
            owner.chargeView.pay("");
        } else {
            owner.chargeView.aliQrPay();
        }
    }
}
