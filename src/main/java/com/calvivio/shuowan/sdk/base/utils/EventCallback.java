/*
 * Callback type for EventUtil that receives whatever arguments dispatch was given.
 */
package com.calvivio.shuowan.sdk.base.utils;

/**
 * EventUtil事件回调
 */
public interface EventCallback {
	void onEvent(Object... args);
}
