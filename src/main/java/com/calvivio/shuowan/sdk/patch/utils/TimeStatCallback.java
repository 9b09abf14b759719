/*
 * Callback for the play-time report. Each outcome only formats a local message from the code and
 * text, or from the body.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import com.calvivio.shuowan.sdk.patch.net.HttpCallback;

final class TimeStatCallback extends HttpCallback {
   @Override
   public final void onError(int code, String message) {
      String log = "手游宝时长统计：" + code + "-" + message;
   }

   @Override
   public final void onResponse(byte[] data) {
      String log = "手游宝时长统计success:" + new String(data);
   }
}
