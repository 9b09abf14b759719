package com.calvivio.shuowan.sdk.patch.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ApiUrls;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.yt.TtbRequester;
import com.calvivio.shuowan.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

	private PlatformServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new PlatformServer().start();
		PlatformServer.setProxy(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		PlatformServer.clearProxy();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no callback");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void encodingRoundTrip() {
		for (String text : new String[] { "", "a", "ab", "abc", "{\"a\":\"说玩币\",\"b\":100}" }) {
			assertEquals(text, ShuoWanUtils.decodeString(ShuoWanUtils.encodeString(text)));
		}
		assertEquals("e+KCrA==", ShuoWanUtils.encodeString("{€"));
	}

	@Test
	public void gzipReaderReturnsTheRestOfAPlainBodyAsIs() {
		StringBuilder body = new StringBuilder();
		while (body.length() < 10000) {
			body.append("{\"a\":\"plain\"}");
		}
		String text = TtbRequester.readGzipString(new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8)));
		assertFalse(text.isEmpty());
		assertTrue(body.toString().endsWith(text));
	}

	@Test
	public void downloadReportsProgressAndWritesTheFile() throws Exception {
		File file = new File(context.getFilesDir(), "patch/patch.jar");
		List<long[]> progress = new ArrayList<>();
		byte[][] downloaded = new byte[1][];
		new HttpRequest(new RequestConfig()).download(file.getPath(), "http://download.platform.example/patch/patch.jar", new HttpCallback() {
			@Override
			public void onProgress(long total, long done) {
				progress.add(new long[] { total, done });
			}

			@Override
			public void onDownloaded(byte[] data) {
				downloaded[0] = data;
			}
		});
		waitFor(() -> downloaded[0] != null);

		byte[] expected = server.data().getJSONObject("patch").getString("text").getBytes(StandardCharsets.UTF_8);
		long[] last = progress.get(progress.size() - 1);
		assertEquals(expected.length, last[0]);
		assertEquals(expected.length, last[1]);
		assertEquals(new String(expected, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void apiCallErrorsReachTheCallback() throws Exception {
		List<String> results = new ArrayList<>();
		ResultCallback callback = (success, message, data) -> results.add(success + " " + message);

		ApiClient.login(context, "player1", "wrong", callback);
		waitFor(() -> results.size() == 1);
		assertEquals("false 用户名或密码错误", results.get(0));

		ApiUrls.resetBaseUrl();
		String url = ApiUrls.loginUrl();
		server.stop();
		ApiClient.login(context, "player1", "pass111", callback);
		waitFor(() -> results.size() == 2);
		assertEquals("false 网络连接错误，请检查当前网络状态！", results.get(1));
		assertEquals(url, ApiUrls.loginUrl());
	}
}
