package com.calvivio.shuowan.sdk.pay;

import android.view.View;

import java.util.Timer;

final class PayButtonListener implements View.OnClickListener {

    private PayOptionsLayout owner;

    PayButtonListener(PayOptionsLayout layout) {
        owner = layout;
    }

    @Override
    public final void onClick(View view) {
        owner.payButton.setClickable(false);
        owner.chargeView.pay(owner.payType);
        new Timer().schedule(new ReenableTask(owner), 2000L);
    }
}
