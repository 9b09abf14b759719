/*
 * Callback that receives only a pass or fail flag.
 */
package com.calvivio.shuowan.sdk.patch.utils;

public interface SuccessCallback {
    void onResult(boolean success);
}
