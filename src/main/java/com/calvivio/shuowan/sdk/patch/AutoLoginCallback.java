/*
 * Stores the result of an automatic login, but only if the dispatch timeout has not fired yet. On
 * success it saves login_type 1111, sets the encrypt flag and saves data AES-encrypted under
 * userName, the form that initLogin later decrypts.
 */
package com.calvivio.shuowan.sdk.patch;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

final class AutoLoginCallback implements ResultCallback {

	private VersionTool tool;

	AutoLoginCallback(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void onResult(boolean success, String key, String data) {
		if (!tool.dispatch) {
			if (success) {
				ShuoWanUtils.savePrefInt(tool.context, "shuowan_config", "login_type", 1111);
				ShuoWanUtils.savePrefBoolean(tool.context, "shuowan_config", "encrypt", true);
				data = ShuoWanUtils.encryptAes(new String(SdkConfig.aesKey), data);
				ShuoWanUtils.savePrefString(tool.context, "shuowan_config", "userName", data);
			}
		}
	}
}
