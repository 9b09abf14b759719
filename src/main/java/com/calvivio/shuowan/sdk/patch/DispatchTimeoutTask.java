/*
 * Fires 2800 ms after VersionTool starts and sets dispatch, so later update and login replies are
 * ignored. It then stops the timer.
 */
package com.calvivio.shuowan.sdk.patch;

import android.util.Log;

import java.util.TimerTask;

final class DispatchTimeoutTask extends TimerTask {

	private VersionTool tool;

	DispatchTimeoutTask(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void run() {
		Log.e("gamebox", "TimerTask");
		tool.dispatch = true;
		tool.timer.cancel();
	}
}
