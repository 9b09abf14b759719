/*
 * Package-private interface that declares no methods here.
 */
package com.calvivio.shuowan.sdk.pay;

interface PayCallback {
}
