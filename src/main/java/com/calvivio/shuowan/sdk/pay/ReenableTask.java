/*
 * Makes the pay button clickable again. PayButtonListener posts it with View.postDelayed, so it
 * runs on the UI thread.
 */
package com.calvivio.shuowan.sdk.pay;

import java.util.TimerTask;

final class ReenableTask extends TimerTask {

    private PayOptionsLayout owner;

    ReenableTask(PayOptionsLayout layout) {
        owner = layout;
    }

    @Override
    public final void run() {
        owner.payButton.setClickable(true);
    }
}
