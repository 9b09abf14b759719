/*
 * Per-request settings read by HttpRequest: the method and the timeouts in milliseconds.
 */
package com.calvivio.shuowan.sdk.patch.net;

import java.net.HttpURLConnection;

/**
 * HttpRequest 的请求参数。
 */
public class RequestConfig {

	/** 默认设置 */
	public static final RequestConfig defaults = new RequestConfig();

	/** 0: GET，1: POST */
	public int method;

	int connectTimeout = 15000;

	int readTimeout = 20000;

	boolean followRedirects = true;

	/** 把这份设置中的重定向规则设为所有连接的默认值 */
	public void apply() {
		// Sets a process-wide default for every HttpURLConnection.
		HttpURLConnection.setFollowRedirects(followRedirects);
	}
}
