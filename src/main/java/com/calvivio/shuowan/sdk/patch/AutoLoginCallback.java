package com.calvivio.shuowan.sdk.patch;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.SdkUtils;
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
				SdkUtils.savePrefInt(tool.context, "shuowan_config", "login_type", 1111);
				SdkUtils.savePrefBoolean(tool.context, "shuowan_config", "encrypt", true);
				data = SdkUtils.encryptAes(new String(SdkConfig.aesKey), data);
				SdkUtils.savePrefString(tool.context, "shuowan_config", "userName", data);
			}
		}
	}
}
