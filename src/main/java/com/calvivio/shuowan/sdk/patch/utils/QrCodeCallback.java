/*
 * Turns an HTTP reply of &-separated key=value pairs into a ResultCallback outcome. A "tn" value
 * means success and is passed as data. Otherwise the outcome is a failure carrying the server
 * message or a fixed error text.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.text.TextUtils;

import com.calvivio.shuowan.sdk.patch.net.HttpCallback;

final class QrCodeCallback extends HttpCallback {
   private final ResultCallback callback;

   QrCodeCallback(ResultCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onError(int code, String message) {
      if(this.callback != null) {
         this.callback.onResult(false, message, null);
      }

   }

   @Override
   public final void onResponse(byte[] data) {
      if(this.callback != null) {
         String response = new String(data);
         if(TextUtils.isEmpty(response)) {
            this.callback.onResult(false, "无法获取二维码", "无法获取二维码");
            return;
         }

         String[] parts = response.split("&");
         int count = parts.length;
         int index = 0;
         String message = "无法获取二维码";

         while(index < count) {
            String part = parts[index];
            // The first "tn=" part wins and ends the scan. Its value after the 3-character prefix
            // becomes the data.
            if(part.startsWith("tn=")) {
               this.callback.onResult(true, "成功", part.substring(3));
               return;
            }

            if(part.startsWith("responseMsg=")) {
               // A later responseMsg overrides an earlier one. The 12-character prefix is cut off
               // before URL-decoding.
               message = StringUtils.urlDecode(part.substring(12));
            }

            ++index;
         }

         this.callback.onResult(false, message, "无法获取二维码");
      }
   }
}
