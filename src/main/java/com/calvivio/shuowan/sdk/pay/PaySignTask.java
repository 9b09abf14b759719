/*
 * Signs the pending payment string and hands it to the payment plugin. onPreExecute shows a
 * blocking spinner on the UI thread, and doInBackground appends an MD5 signature built from
 * ChargeView.preSignStr. onPostExecute then closes the spinner and calls pay, with chargeView as
 * the result receiver.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.calvivio.shuowan.sdk.patch.utils.SignUtils;

/**
 * 签名任务
 * 
 */
public final class PaySignTask extends AsyncTask {
	private ChargeView chargeView;
	private ProgressDialog progressDialog;

	public PaySignTask(ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String baseStr = ChargeView.preSignStr;
		String mhtKey = SignUtils.md5Sign("");
		// For a preSignStr of "a=1", the result is "a=1&mhtSignature=" plus md5Sign of "a=1&"
		// followed by mhtKey, then "&mhtSignType=MD5".
		String resultSign = "&mhtSignature="
				+ SignUtils.md5Sign(baseStr + "&" + mhtKey) + "&mhtSignType=MD5";
		return ChargeView.preSignStr + resultSign;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String data = (String) result;
		super.onPostExecute(data);
		progressDialog.dismiss();
		IpaynowPlugin.getInstance().setCallResultReceiver(chargeView)
				.pay(data);
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(chargeView.getContext());
		progressDialog.setTitle("");
		progressDialog.setMessage("");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
}
