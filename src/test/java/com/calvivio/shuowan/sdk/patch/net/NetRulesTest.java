/*
 * Calls the login API while the server is stopped. It checks the failure message the callback gets
 * and that ApiUrls still builds the same login URL afterwards.
 */
package com.calvivio.shuowan.sdk.patch.net;

import static com.calvivio.shuowan.sdk.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ApiUrls;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

	@Test
	public void apiCallWithBothHostsDownGivesTheNetworkErrorAndKeepsTheDefaultHost() throws Exception {
		List<String> results = new ArrayList<>();
		ResultCallback callback = (success, message, data) -> results.add(success + " " + message);

		// Starts from the default host, so the captured URL is the default login URL.
		ApiUrls.resetBaseUrl();
		String url = ApiUrls.loginUrl();
		// Stopped after the URL is taken and before the call, so every host the client tries
		// fails.
		server.stop();
		ApiClient.login(context, "player1", "pass111", callback);
		// Exactly one callback arrives, even though more than one host fails.
		waitFor(() -> results.size() == 1);
		assertEquals("false 网络连接错误，请检查当前网络状态！", results.get(0));
		// A failed call does not switch the base host.
		assertEquals(url, ApiUrls.loginUrl());
	}
}
