/*
 * Static entry point for two background flows. loadConfig parks the context in appContext for
 * ConfigLoadTask to read and then runs it. startPayRequest shows a progress dialog and hands it to
 * PayRequestTask, which dismisses it when the request finishes.
 */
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

    public static void loadConfig(Context context, SuccessCallback callback) {
        // Must be set before execute because the task reads it in doInBackground and nulls it when
        // it finishes, so overlapping loads share this one field.
        appContext = context;
        new ConfigLoadTask(callback).execute();
    }

    public static void startPayRequest(Context context, int ptbAmount, String roleId, String productName, String productDesc, String serverId, String attach, String sign, String couponId, final SuccessCallback callback) {
        ShuoWanProgressDialog progressDialog = ShuoWanUtils.showProgressDialog(context);
        // PayRequestTask's constructor takes serverId before productName, unlike this method's
        // parameter order.
        new PayRequestTask(context, ptbAmount, roleId, serverId, productName, productDesc, attach, sign, couponId, progressDialog, callback).execute();
    }
}
