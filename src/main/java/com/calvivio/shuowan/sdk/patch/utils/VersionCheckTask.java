package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.yt.Ai;
import com.calvivio.shuowan.sdk.yt.HttpUtil;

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
         request.put("a", Ai.appId);
         request.put("b", DeviceUtils.getAppName(this.context));
         request.put("c", this.context.getPackageName());
         request.put("d", Ai.agi);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      String body = request.toString();
      String url = "http://debug.example/web/sdk/updateGame.php";
      if(!Constants.debug) {
         url = ServerUrls.getUpdateGameUrl();
      }

      HttpUtil.getInstance();
      InputStream stream = HttpUtil.postJson(this.context, url, body);
      return stream == null?"网络连接错误，请检查当前网络状态！":HttpUtil.readString(stream);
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
            this.callback.callback(false, "check update error", (String)null);
         }

      } else {
         try {
            JSONObject json = new JSONObject(response);
            int allowed = json.getInt("allowed");
            if(allowed != 2) {
               int versionCode = Integer.parseInt(json.getString("versionCode"));
               int currentVersion = DeviceUtils.getAppVersionCode(this.context);
               // an ignored version is not offered again
               if(allowed != 1 || SdkUtils.getPrefInt(this.context, "shuowan_config", "ignore_version", 0) != versionCode) {
                  if(versionCode > currentVersion) {
                     if(this.callback != null) {
                        this.callback.callback(true, "new version", response);
                     }
                  } else if(this.callback != null) {
                     this.callback.callback(false, "", response);
                  }
               }
            }
         } catch (Exception e) {
            if(this.callback != null) {
               this.callback.callback(false, "check update error", (String)null);
            }
         }
      }

   }
}
