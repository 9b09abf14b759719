// Stand-in for the ipaynow payment plugin (WeChat pay): it answers every pay call unpaid (respCode 02, cancelled)
// unless a test's own call setPaid(true) makes it answer 00 (paid).
package com.ipaynow.plugin.api;

import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public final class IpaynowPlugin {

	private static final IpaynowPlugin instance = new IpaynowPlugin();
	private static boolean paid;

	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return instance;
	}

	/** A test's own call: the next pay calls answer paid (true) or cancelled (false, the default). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/** Answers on the main thread, as the plugin does when its pay screen closes. */
	public void pay(String data) {
		final ReceivePayResult target = receiver;
		final ResponseParams params = new ResponseParams();
		if (paid) {
			params.respCode = "00";
		} else {
			params.respCode = "02";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onIpaynowTransResult(params);
				}
			}
		});
	}
}
