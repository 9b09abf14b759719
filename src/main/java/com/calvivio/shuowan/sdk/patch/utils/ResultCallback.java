/*
 * Reports an outcome as a success flag, a message and optional data.
 */
package com.calvivio.shuowan.sdk.patch.utils;

public interface ResultCallback {
   void onResult(boolean success, String message, String data);
}
