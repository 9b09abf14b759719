/*
 * Adapts an HTTP callback to a BitmapCallback, so the listener gets exactly one bitmap per
 * request, or null on any failure.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
      // A failed request gives the listener null rather than the error code or message.
      if(this.listener != null) {
         this.listener.onBitmapReady(null);
      }

   }

   @Override
   public final void onResponse(byte[] data) {
      if(this.listener != null) {
         // BitmapFactory returns null for bytes it cannot decode, so empty or non-image data also
         // reaches the listener as null.
         Bitmap bitmap = data == null?null:BitmapFactory.decodeByteArray(data, 0, data.length);
         this.listener.onBitmapReady(bitmap);
      }

   }
}
