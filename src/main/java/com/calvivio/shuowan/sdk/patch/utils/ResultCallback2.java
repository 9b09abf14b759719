package com.calvivio.shuowan.sdk.patch.utils;

public interface ResultCallback2 {
    void onResult(boolean success);
}
