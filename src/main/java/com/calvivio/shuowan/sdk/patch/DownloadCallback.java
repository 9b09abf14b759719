/*
 * Handles the patch download started by VersionTool.update. Each progress report sends a fraction
 * to mHandler, which moves the progress bar. If a caller handler exists, it also sends that
 * handler a size text with what 2. On success the file is copied from patchPath to targetPath, the
 * bar is filled and SDKActivity is started with restart extras. A failed download shows a toast
 * and starts the same restart.
 */
package com.calvivio.shuowan.sdk.patch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.patch.net.HttpCallback;
import com.calvivio.shuowan.sdk.patch.utils.FileUtil;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import java.io.File;

final class DownloadCallback extends HttpCallback{

	private VersionTool tool;
	/**
	 * Where the download is written, inside the private patch directory; it is copied to
	 * targetPath under files/patch only on success.
	 */
	private final String patchPath;
	private final String targetPath;

	DownloadCallback(VersionTool tool, String patchPath, String targetPath) {
		this.tool = tool;
		this.patchPath = patchPath;
		this.targetPath = targetPath;
	}

	@Override
	public void onError(int httpCode, String msg) {
		Log.e("gameboxSDK", "update error:" + msg);
		ShuoWanUtils.showToast(tool.context, "更新失败，正在重新启动");
		Intent intent = new Intent(tool.context, SDKActivity.class);
		intent.putExtra("a", "d");
		intent.putExtra("type2", "restart");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tool.context.startActivity(intent);
	}

	@Override
	public void onProgress(long totalSize, long downloadedSize) {
		Message msg = tool.mHandler.obtainMessage();
		Bundle data = new Bundle();
		// Stored as a fraction despite the key name; 512 KB of 2 MB gives 524288 / 2097152 = 0.25.
		data.putFloat("percent", downloadedSize / (float) totalSize);
		String total = Formatter.formatFileSize(tool.context, totalSize);
		String current = Formatter.formatFileSize(tool.context, downloadedSize);
		String text = current + "/" + total;
		data.putString("text", text);
		msg.setData(data);
		tool.mHandler.sendMessage(msg);
		if (tool.handler != null) {
			Message message = tool.handler.obtainMessage();
			message.what = 2;
			Bundle b = new Bundle();
			b.putString("text", text);
			message.setData(b);
			tool.handler.sendMessage(message);
		}
	}

	@Override
	public void onDownloaded(byte[] data) {
		Log.e("gameboxSDK", "update success:" + patchPath);
		Message msg = tool.mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putFloat("percent", 1.0f);
		msg.setData(b);
		tool.mHandler.sendMessage(msg);
		// The data argument is not used; the file already written at patchPath is what gets
		// copied, before the restart is launched.
		FileUtil.copyFile(new File(patchPath), new File(targetPath));
		tool.view.setProgress(1.0f);
		ShuoWanUtils.showToast(tool.context, "更新完成，正在重新启动");
		Intent intent = new Intent(tool.context, SDKActivity.class);
		intent.putExtra("a", "d");
		intent.putExtra("type2", "restart");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tool.context.startActivity(intent);
	}
}
