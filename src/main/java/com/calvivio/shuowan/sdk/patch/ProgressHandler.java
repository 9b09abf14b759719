/*
 * Moves VersionTool's progress bar to the fraction in each message's percent entry. A message
 * without that entry sets the bar to 0, because Bundle.getFloat defaults to 0.
 */
package com.calvivio.shuowan.sdk.patch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

	private VersionTool tool;

	ProgressHandler(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		float percent = data.getFloat("percent");
		tool.view.setProgress(percent);
	}
}
