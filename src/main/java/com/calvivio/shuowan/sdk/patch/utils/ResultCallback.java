package com.calvivio.shuowan.sdk.patch.utils;

public interface ResultCallback {
   void callback(boolean success, String message, String data);
}
