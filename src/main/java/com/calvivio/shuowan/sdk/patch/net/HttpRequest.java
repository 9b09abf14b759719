/*
 * Runs each GET or download on its own new thread and hands every result to the main thread
 * through a Handler. open applies the RequestConfig, and isOk turns a non-200 reply into onError.
 * copy reads the body into memory, and for downloads also into the file. post and postError wrap
 * every callback, so HttpCallback code never runs on the worker thread. Nothing is cached or
 * shared between calls except the config.
 */
package com.calvivio.shuowan.sdk.patch.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发出 HTTP 请求，在主线程回调 HttpCallback。
 * 使用 HttpURLConnection，遵从 http.proxyHost/http.proxyPort。
 */
public class HttpRequest {

	private final RequestConfig config;

	public HttpRequest(RequestConfig config) {
		// A null config falls back to the shared defaults, so open() always has settings to read.
		this.config = config != null ? config : RequestConfig.defaults;
	}

	public void get(final String url, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					if (!isOk(conn, callback)) {
						return;
					}
					// The whole body is buffered in memory before onResponse, with no size limit.
					final byte[] data = copy(conn.getInputStream(), null, -1, null);
					post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(data);
						}
					});
				} catch (IOException e) {
					// Network and stream failures are reported with code -1. String.valueOf turns
					// a null exception message into the text "null" rather than passing null.
					postError(callback, -1, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** 下载 url 到 path，过程中回调 onProgress，完成后回调 onDownloaded */
	public void download(final String path, final String url, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(path);
				OutputStream out = null;
				try {
					conn = open(url);
					if (!isOk(conn, callback)) {
						return;
					}
					// Missing parent directories are created first. If that fails, the
					// FileOutputStream on the next line throws and the error path runs.
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					out = new FileOutputStream(file);
					// getContentLengthLong gives -1 when the server sends no length, and that -1
					// is passed straight through as onProgress's total.
					final byte[] data = copy(conn.getInputStream(), out, conn.getContentLengthLong(), callback);
					out.close();
					// Clearing out after a successful close stops the finally block from closing
					// it a second time.
					out = null;
					post(new Runnable() {
						@Override
						public void run() {
							callback.onDownloaded(data);
						}
					});
				} catch (IOException e) {
					file.delete();
					postError(callback, -1, String.valueOf(e.getMessage()));
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(config.connectTimeout);
		conn.setReadTimeout(config.readTimeout);
		// Only method 1 gives POST; every other value, including the default 0, gives GET.
		conn.setRequestMethod(config.method == 1 ? "POST" : "GET");
		return conn;
	}

	/** 回复不是 200 时回调 onError */
	private static boolean isOk(HttpURLConnection conn, HttpCallback callback) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Any status other than exactly 200, including other 2xx codes, goes to onError with
			// the server's status text.
			postError(callback, code, conn.getResponseMessage());
			return false;
		}
		return true;
	}

	/** 读完 in；out 不为空时同时写入 out，callback 不为空时报告进度 */
	private static byte[] copy(InputStream in, OutputStream out, final long total, final HttpCallback callback) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		long done = 0;
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
				if (out != null) {
					out.write(buffer, 0, count);
				}
				done += count;
				if (callback != null) {
					// Each chunk of up to 8192 bytes posts its own progress event with a copy of
					// the running total. For a 20000-byte body the reports are 8192, 16384 and
					// 20000.
					final long current = done;
					post(new Runnable() {
						@Override
						public void run() {
							callback.onProgress(total, current);
						}
					});
				}
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	private static void postError(final HttpCallback callback, final int code, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, msg);
			}
		});
	}

	private static void post(Runnable task) {
		// Every task goes into the main looper's queue in posting order, so a download's progress
		// events arrive before its onDownloaded.
		new Handler(Looper.getMainLooper()).post(task);
	}
}
