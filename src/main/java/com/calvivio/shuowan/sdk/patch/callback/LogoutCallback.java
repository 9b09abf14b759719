/*
 * Handles the logout event in a fixed order. It sends the logout request without waiting for a
 * reply, resets the in-memory user and the login flag, and removes the saved session. It then
 * reports a logged-out result to the login listener.
 */
package com.calvivio.shuowan.sdk.patch.callback;

import android.content.Context;

import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.base.utils.EventCallback;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.User;

/**
 * event.key.logout：通知服务器注销，清除登录状态与保存的会话，并告知游戏
 */
public final class LogoutCallback implements EventCallback {

	private Context context;

	public LogoutCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onEvent(Object... args) {
		// params() runs here, on the calling thread, before the user is replaced. The request
		// therefore still carries the old user's login key.
		ApiClient.logout(context, null);

		SdkConfig.user = new User();
		SdkConfig.isLogin = false;
		ShuoWanUtils.deleteUser(context);

		ResultCallback listener = ShuoWanSDK.defaultSDK().loginListener;
		if (listener != null) {
			listener.onResult(false, "已注销", null);
		}
	}
}
