/*
 * Probes the main server's database check once with an empty POST. No reply, unparsable JSON or a
 * code other than 1 all count as failure.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import org.json.JSONObject;

/**
 * 启动时检查主服务器：连不上或数据库不可用时，把备用服务器设为默认并切换过去。
 */
final class ServerCheckTask implements Runnable {

	@Override
	public void run() {
		String reply = ApiClient.post(ApiUrls.testDbConnectionUrl(), "");
		boolean ok = false;
		if (reply != null) {
			try {
				ok = new JSONObject(reply).optInt("code") == 1;
			} catch (Exception e) {
				ok = false;
			}
		}
		if (!ok) {
			// The backup is made the default first, so resetBaseUrl then switches to it.
			ApiUrls.setHotDefaultUrl();
			ApiUrls.resetBaseUrl();
		}
	}
}
