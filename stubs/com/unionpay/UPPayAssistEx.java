// Stand-in for the UnionPay payment plugin: startPay answers through the activity's onActivityResult, as the plugin's
// pay screen does when it closes: resultCode 2749 with pay_result "cancel", unless a test's own call setPaid(true)
// makes it answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class UPPayAssistEx {

	/** The request code the plugin's pay screen is started with. */
	private static final int REQUEST_CODE = 10;
	/** The result code of a pay screen that returns a pay_result. */
	private static final int RESULT_CODE = 2749;

	private static boolean paid;

	private UPPayAssistEx() {
	}

	/** A test's own call: the next pay calls answer success (true) or cancel (false, the default). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Unlike the UnionPay plugin, which opens its pay screen, this stub starts no activity,
	 * ignores spId, sysProvider and mode, and calls onActivityResult itself.
	 */
	public static int startPay(final Activity activity, String spId, String sysProvider, final String tn, String mode) {
		final Intent data = new Intent();
		if (paid) {
			data.putExtra("pay_result", "success");
			data.putExtra("result_data", "{\"sign\":\"\",\"data\":\"pay_result=success&tn=" + tn + "\"}");
		} else {
			data.putExtra("pay_result", "cancel");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					method.setAccessible(true);
					method.invoke(activity, REQUEST_CODE, RESULT_CODE, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}
}
