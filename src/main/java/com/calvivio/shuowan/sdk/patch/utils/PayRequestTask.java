/*
 * Submits one in-app purchase on a background thread and reports the outcome on the UI thread.
 * doInBackground passes the stored order fields, plus ids read from SdkConfig at run time, to
 * TtbRequester.requestTtbPay with the type "ptb". onPostExecute dismisses the dialog, turns the
 * returned ResultCode into a true or false callback, and then starts ConfigManager.loadConfig to
 * refresh the stored balance.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.ResultCode;
import com.calvivio.shuowan.sdk.yt.TtbRequester;

final class PayRequestTask extends AsyncTask {
    private final String roleId;
    private final String serverId;
    private final String productName;
    private final int ptbAmount;
    private final String productDesc;
    private final String attach;
    private final String sign;
    private final String couponId;
    private final Context context;
    private final ShuoWanProgressDialog progressDialog;
    private final SuccessCallback callback;

    PayRequestTask(Context context, int ptbAmount, String roleId, String serverId, String productName, String productDesc, String attach, String sign, String couponId, ShuoWanProgressDialog progressDialog, SuccessCallback callback) {
        super();
        this.context = context;
        this.ptbAmount = ptbAmount;
        this.roleId = roleId;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.attach = attach;
        this.sign = sign;
        this.couponId = couponId;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    protected final Object doInBackground(Object[] objects) {
        // SdkConfig.deviceInfo, SdkConfig.user and the id fields are read at this moment on the
        // worker thread, so they must be set before execute is called.
        return TtbRequester.getInstance().requestTtbPay(context, "ptb", ptbAmount, SdkConfig.deviceInfo.id, SdkConfig.appId, SdkConfig.agentId, SdkConfig.user.userId, roleId, serverId, SdkConfig.gameId, productName, productDesc, attach, sign, couponId);
    }

    protected final void onPostExecute(Object obj) {
        // A null result means no ResultCode came back and is treated as failure below.
        ResultCode result = (ResultCode) obj;
        // Dismissed before the callback, so the callback never sees the dialog still showing.
        progressDialog.dismiss();
        // Code 1 or code 11 gives true; null or any other code gives false. For example, code 0
        // gives false and code 11 gives true.
        if (result != null && result.code == 1) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else if (result == null || result.code != 11) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (callback != null) {
            callback.onResult(true);
        }
        // Runs after every outcome, including failure, with a null callback so the caller is
        // notified only once; it also stores this context in ConfigManager.appContext.
        ConfigManager.loadConfig(context, null);
    }
}
