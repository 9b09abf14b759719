package com.calvivio.shuowan.sdk.patch;

import android.util.Log;

import com.calvivio.shuowan.sdk.patch.net.HttpCallback;

import org.json.JSONObject;

final class VersionResponseCallback extends HttpCallback {

	private VersionTool tool;

	VersionResponseCallback(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void onError(int httpCode, String msg) {
		super.onError(httpCode, msg);
	}

	@Override
	public void onResponse(byte[] data) {
		if (!tool.dispatch) {
			String response = new String(data);
			try {
				JSONObject json = new JSONObject(response);
				String newVersionCode = json.getString("version");
				String apkUrl = json.getString("url");
				if (newVersionCode.compareTo(SDKVersion.VERSION_NAME()) > 0) {
					Log.e("gameboxSDK", "update-->new_version:" + newVersionCode + "--current_version:" + SDKVersion.VERSION_NAME());
					tool.update(apkUrl);
				}
			} catch (Exception e) {
				if (tool.handler != null) {
					tool.handler.sendEmptyMessage(4);
				}
			}
		}
	}
}
