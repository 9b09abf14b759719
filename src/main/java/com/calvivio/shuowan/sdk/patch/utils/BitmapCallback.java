/*
 * Receives a loaded image, where a null bitmap means loading or decoding failed.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {
   void onBitmapReady(Bitmap bitmap);
}
