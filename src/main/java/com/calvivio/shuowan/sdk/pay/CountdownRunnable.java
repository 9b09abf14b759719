package com.calvivio.shuowan.sdk.pay;

import android.os.SystemClock;

final class CountdownRunnable implements Runnable {

	private PaySuccessDialog owner;

	CountdownRunnable(final PaySuccessDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Ticks every 50 ms until the time runs out or the button is pressed
		while (true) {
			SystemClock.sleep(50);
			this.owner.remainingMillis -= 50;
			if (!(this.owner.remainingMillis > 0) || this.owner.confirmed) {
				break;
			}
			this.owner.handler.sendEmptyMessage(0);
		}
		this.owner.handler.sendEmptyMessage(1);
	}
}
