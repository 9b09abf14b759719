/*
 * Runs TtbRequester against a local PlatformServer reached as the HTTP proxy, checking the coin
 * balance, coin pay, the three tries with a host switch on failure, and the gzip reader on an
 * uncompressed body. Each test starts its own server and proxy settings and removes both
 * afterwards.
 */
package com.calvivio.shuowan.sdk.yt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.calvivio.shuowan.sdk.base.utils.Constants;
import com.calvivio.shuowan.sdk.patch.utils.ServerUrls;
import com.calvivio.shuowan.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TtbRequesterTest {

	private PlatformServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		Constants.debug = false;
		server = new PlatformServer().start();
		// setProxy sends this JVM's HTTP through the local server, whatever host the URL names.
		PlatformServer.setProxy(server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		PlatformServer.clearProxy();
	}

	/**
	 * money is in coins, and orderId goes out as ttbnew.php's field g, the one markPaid must name.
	 */
	private ResultCode pay(int money, String orderId) {
		return TtbRequester.getInstance().requestTtbPay(context, "ptb", money, "device", "app1", "agent1", "10001",
				orderId, "s1", "game1", "player1", "desc", "attach", "sign", "");
	}

	@Test
	public void balanceAndPayGoToThePlatform() throws Exception {
		String params = new JSONObject().put("a", "app1").put("b", "10001").toString();
		assertEquals(500, TtbRequester.getInstance().queryTtb(context, params));

		// Order order-1 is not yet marked paid, so the pay is refused even though the balance
		// covers it.
		ResultCode unpaid = pay(60, "order-1");
		assertEquals(0, unpaid.code);
		assertEquals("订单未支付", unpaid.message);

		server.markPaid("order-1");
		ResultCode paid = pay(60, "order-1");
		assertEquals(1, paid.code);
		// 500 - 60 = 440: a paid coin pay takes its amount off user 10001.
		assertEquals(440, TtbRequester.getInstance().queryTtb(context, params));
	}

	@Test
	public void threeFailedTriesSwitchTheHostAndGiveTheNetworkError() throws Exception {
		// Every gameonline.php request gets status 500, so all three tries fail.
		server.route("/web/tongji/gameonline.php", call -> call.status(500));
		String before = ServerUrls.getGameOnlineUrl();

		JSONObject reply = new JSONObject(TtbRequester.getInstance().reportOnline(context, "game1"));

		assertEquals("-2", reply.getString("a"));
		// Exactly three requests reach the server, one per try, and afterwards the URL points at
		// another host.
		assertEquals(3, server.requests().size());
		assertNotEquals(before, ServerUrls.getGameOnlineUrl());

		// no server at all: the same, and a pay gets the network error message
		server.stop();
		before = ServerUrls.getTtbNewUrl();
		assertEquals("网络连接错误，请检查当前网络状态！", pay(60, "order-1").message);
		assertNotEquals(before, ServerUrls.getTtbNewUrl());
	}

	@Test
	public void gzipReaderReturnsAPlainBodyWhole() {
		StringBuilder body = new StringBuilder();
		// Builds over 10000 characters of plain text, not gzip, which readGzipString must return
		// unchanged.
		while (body.length() < 10000) {
			body.append("{\"a\":\"plain\"}");
		}
		String text = TtbRequester.readGzipString(new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8)));
		assertEquals(body.toString(), text);
	}
}
