/*
 * Holds one global, writable title text size in sp, starting at 18.
 */
package com.calvivio.shuowan.sdk.config;

public final class SdkTextConfig {
	/** 标题文字大小(sp) */
	public static float textSize = 18f;
}
