package com.calvivio.shuowan.sdk.patch.net;

/**
 * HttpRequest 的结果回调，全部在主线程调用；子类只覆盖需要的方法。
 */
public abstract class HttpCallback {

	/** 请求失败：code 为 HTTP 状态码，网络错误时为 -1 */
	public void onError(int code, String msg) {
	}

	/** get 请求成功，data 为返回内容 */
	public void onResponse(byte[] data) {
	}

	/** 下载进度，total 未知时为 -1 */
	public void onProgress(long total, long done) {
	}

	/** 下载完成，文件已写好，data 为下载的内容 */
	public void onDownloaded(byte[] data) {
	}
}
