/*
 * Parses the JSON reply of checkLiantiaoSDK, which carries version and url. It starts
 * VersionTool.update with that url only when the version is newer than SDKVersion. Replies after
 * the dispatch timeout are ignored. Any parse failure, including a non-numeric version part, sends
 * what 4 to the caller's handler if one exists.
 */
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
		// HTTP errors go only to the base class, so no message reaches the caller's handler,
		// unlike parse failures.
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
				if (isNewer(newVersionCode, SDKVersion.VERSION_NAME())) {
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

	/** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.3.0. */
	private static boolean isNewer(String version, String current) {
		String[] parts = version.split("\\.");
		String[] currentParts = current.split("\\.");
		for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
			// A missing part counts as zero, so 1.3 against 1.3.0 compares equal and the method
			// returns false.
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
			if (part != currentPart) {
				return part > currentPart;
			}
		}
		return false;
	}
}
