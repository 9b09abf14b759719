package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.ResultCode;

final class PayRequestTask extends AsyncTask {
    private final String orderId;
    private final String payType;
    private final String userName;
    private final int requestType;
    private final String amount;
    private final String ttb;
    private final String cardType;
    private final String cardNum;
    private final Context context;
    private final com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog progressDialog;
    private final ResultCallback2 callback;

    PayRequestTask(Context context, int requestType, String orderId, String payType, String userName, String amount, String ttb, String cardType, String cardNum, ShuoWanProgressDialog progressDialog, ResultCallback2 callback) {
        super();
        this.context = context;
        this.requestType = requestType;
        this.orderId = orderId;
        this.payType = payType;
        this.userName = userName;
        this.amount = amount;
        this.ttb = ttb;
        this.cardType = cardType;
        this.cardNum = cardNum;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    protected final Object doInBackground(Object[] objects) {
        return com.calvivio.shuowan.sdk.yt.TtbRequester.getInstance().requestTtbPay(context, "ptb", requestType, SdkConfig.deviceInfo.id, SdkConfig.appId, SdkConfig.agentId, SdkConfig.user.userId, orderId, payType, SdkConfig.gameId, userName, amount, ttb, cardType, cardNum);
    }

    protected final void onPostExecute(Object obj) {
        ResultCode result = (ResultCode) obj;
        progressDialog.dismiss();
        if (result != null && result.code == 1) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else if (result == null || result.code != 11) {
            if (callback != null) {
                String errmsg = "";
                if (result != null) {
                    errmsg = result.message;
                }
                callback.onResult(false);
            }
        } else if (callback != null) {
            callback.onResult(true);
        }
        ConfigManager.loadConfig(context, null);
    }
}
