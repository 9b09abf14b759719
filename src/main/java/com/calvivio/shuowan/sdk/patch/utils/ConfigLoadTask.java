/*
 * Fetches a balance from the server and reports completion. On a background thread it sends the
 * app id and user id as JSON to TtbRequester.queryTtb, using the context that
 * ConfigManager.loadConfig left in appContext, and stores the result in SdkConfig.ptbBalance. On
 * the UI thread it then clears appContext and calls the callback.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.os.AsyncTask;

import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.TtbRequester;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigLoadTask extends AsyncTask {
    private final SuccessCallback callback;

    ConfigLoadTask(SuccessCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * On a JSONException the query is skipped and ptbBalance keeps its old value; the method
     * always returns null.
     */
    private static Void fetchConfig() {
        JSONObject params = new JSONObject();
        try {
            params.put("a", SdkConfig.appId);
            params.put("b", SdkConfig.user.userId);
            SdkConfig.ptbBalance = TtbRequester.getInstance().queryTtb(ConfigManager.appContext, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected final Object doInBackground(Object[] params) {
        return fetchConfig();
    }

    protected final void onPostExecute(Object result) {
        // The callback always gets true, whatever the query stored.
        ConfigManager.appContext = null;
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
