/*
 * Holds a global debug flag that starts false and is freely writable.
 */
package com.calvivio.shuowan.sdk.base.utils;

public final class Constants {
	/** 调试模式下请求发往测试服务器 */
	public static boolean debug = false;
}
