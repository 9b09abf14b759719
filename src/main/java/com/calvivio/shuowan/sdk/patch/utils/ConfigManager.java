package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;

import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;

import java.util.HashMap;

public final class ConfigManager {
    private static HashMap cache = new HashMap();

    static Context appContext;

    public static void clearCache() {
        cache.clear();
    }

    public static void loadConfig(Context context, ResultCallback2 callback) {
        appContext = context;
        new ConfigLoadTask(callback).execute();
    }

    public static void startPayRequest(Context context, int type, String orderid, String userName, String amount, String payType, String ttb, String cardType, String cardNum, final ResultCallback2 callback) {
        ShuoWanProgressDialog progressDialog = ShuoWanUtils.showProgressDialog(context);
        new PayRequestTask(context, type, orderid, payType, userName, amount, ttb, cardType, cardNum, progressDialog, callback).execute();
    }
}
