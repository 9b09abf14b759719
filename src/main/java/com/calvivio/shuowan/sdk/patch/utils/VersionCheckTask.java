/*
 * Asks the server whether a newer app version exists and reports the answer through ResultCallback
 * on the main thread. doInBackground posts a JSON body with the app id, app name, package name and
 * agent id, then reads the gzip reply as a string. onPostExecute parses that reply and decides
 * whether to offer an update.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.TtbRequester;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckTask extends AsyncTask {
   private final Context context;
   private final ResultCallback callback;

   VersionCheckTask(Context context, ResultCallback callback) {
      this.context = context;
      this.callback = callback;
   }

   private String requestUpdateInfo() {
      JSONObject request = new JSONObject();

      try {
         request.put("a", SdkConfig.appId);
         request.put("b", DeviceUtils.getAppName(this.context));
         request.put("c", this.context.getPackageName());
         request.put("d", SdkConfig.agentId);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      String body = request.toString();
      // The debug host is used only when Constants.debug is set. Otherwise the current update URL
      // comes from ServerUrls.
      String url = "http://debug.example/web/sdk/updateGame.php";
      if(!Constants.debug) {
         url = ServerUrls.getUpdateGameUrl();
      }

      TtbRequester.getInstance();
      InputStream stream = TtbRequester.postRequest(this.context, url, body);
      // With no stream, a fixed network-error text is returned. That text is not JSON, so
      // onPostExecute fails to parse it and reports "check update error".
      return stream == null?"网络连接错误，请检查当前网络状态！":TtbRequester.readGzipString(stream);
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.requestUpdateInfo();
   }

   @Override
   protected final void onPostExecute(Object result) {
      String response = (String)result;
      if(TextUtils.isEmpty(response)) {
         if(this.callback != null) {
            this.callback.onResult(false, "check update error", null);
         }

      } else {
         try {
            JSONObject json = new JSONObject(response);
            int allowed = json.getInt("allowed");
            // allowed equal to 2 ends without any callback.
            if(allowed != 2) {
               int versionCode = Integer.parseInt(json.getString("versionCode"));
               int currentVersion = DeviceUtils.getAppVersionCode(this.context);
               // an ignored version is not offered again
               if(allowed != 1 || ShuoWanUtils.getPrefInt(this.context, "shuowan_config", "ignore_version", 0) != versionCode) {
                  // E.g. server version 12 against installed 11 reports success with the full
                  // response. 11 against 11 reports failure with an empty message and the
                  // response.
                  if(versionCode > currentVersion) {
                     if(this.callback != null) {
                        this.callback.onResult(true, "new version", response);
                     }
                  } else if(this.callback != null) {
                     this.callback.onResult(false, "", response);
                  }
               }
            }
         } catch (Exception e) {
            if(this.callback != null) {
               this.callback.onResult(false, "check update error", null);
            }
         }
      }

   }
}
