/*
 * Runs on the looper of the thread that constructed the PaySuccessDialog. When what is 0, it shows
 * remainingMillis in whole seconds, so 2950 ms shows 2. Any other value dismisses the dialog and
 * calls paySuccess.
 */
package com.calvivio.shuowan.sdk.pay;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {

	private PaySuccessDialog owner;

	CountdownHandler(final PaySuccessDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message message) {
		if (message.what == 0) {
			this.owner.confirmButton.setText("" + this.owner.remainingMillis / 1000 + "");
		} else {
			this.owner.dialog.dismiss();
			this.owner.chargeView.paySuccess();
		}
	}
}
