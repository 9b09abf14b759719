/*
 * Handles the init event by telling the game's registered init listener that setup succeeded.
 * Nothing happens when no listener is set.
 */
package com.calvivio.shuowan.sdk.patch.callback;

import android.content.Context;

import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.base.utils.EventCallback;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

/**
 * event.key.init：SDK初始化完成（VersionTool已启动），告知游戏
 */
public final class InitCallback implements EventCallback {

	private Context context;

	public InitCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onEvent(Object... args) {
		ResultCallback listener = ShuoWanSDK.defaultSDK().initListener;
		if (listener != null) {
			// The data argument is the host app's package name, and the event args are ignored.
			listener.onResult(true, "初始化成功", context.getPackageName());
		}
	}
}
