/*
 * Starts a payment of the layout's current payType and blocks repeat taps by making the pay button
 * unclickable until a ReenableTask runs 2000 ms later.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.View;

final class PayButtonListener implements View.OnClickListener {

    private PayOptionsLayout owner;

    PayButtonListener(PayOptionsLayout layout) {
        owner = layout;
    }

    @Override
    public final void onClick(View view) {
        owner.payButton.setClickable(false);
        owner.chargeView.pay(owner.payType);
        owner.payButton.postDelayed(new ReenableTask(owner), 2000L);
    }
}
