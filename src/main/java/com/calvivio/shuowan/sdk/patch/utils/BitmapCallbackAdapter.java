package com.calvivio.shuowan.sdk.patch.utils;

import com.calvivio.shuowan.sdk.patch.net.HttpCallback;

final class BitmapCallbackAdapter extends HttpCallback {
   private final BitmapCallback listener;
   private final String url;

   BitmapCallbackAdapter(BitmapCallback listener, String url) {
      this.listener = listener;
      this.url = url;
   }

   @Override
   public final void onError(int code, String message) {
      if(this.listener != null) {
         this.listener.onBitmapReady(null);
      }

   }
}
