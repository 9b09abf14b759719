/*
 * Routes the update-check result. It is ignored after the dispatch timeout or on failure. Key
 * check_liantiao starts the second version check; any other key treats data as the patch download
 * URL.
 */
package com.calvivio.shuowan.sdk.patch;

import android.util.Log;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

final class UpdateCheckCallback implements ResultCallback {

	private VersionTool tool;

	UpdateCheckCallback(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void onResult(boolean success, String key, String data) {
		if (!tool.dispatch && success) {
			if ("check_liantiao".equals(key)) {
				tool.checkLiantiaoSDK();
			} else {
				Log.e("gameboxSDK", "new version");
				tool.update(data);
			}
		}
	}
}
