/*
 * Feeds raw reply bytes to QrCodeCallback and checks the success flag, message and data it passes
 * to the wrapped ResultCallback.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The WeChat QR reply (sendPayRequest): key=value pairs, the code in tn, the reason in responseMsg. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeCallbackTest {

	private String result;

	/**
	 * Each call overwrites result, so each assert sees only the latest call.
	 */
	private final QrCodeCallback callback = new QrCodeCallback(new ResultCallback() {
		@Override
		public void onResult(boolean success, String message, String data) {
			result = success + "/" + message + "/" + data;
		}
	});

	@Test
	public void readsTheCodeOrTheReason() {
		// A001 with tn gives success, 成功 and the whole tn value as data, even though that value
		// holds '?' and '='.
		reply("funcode=WP001&responseCode=A001&tn=weixin://wxpay/bizpayurl?pr=SW1");
		assertEquals("true/成功/weixin://wxpay/bizpayurl?pr=SW1", result);

		// The percent-encoded responseMsg reaches the callback as the decoded message.
		reply("funcode=WP001&responseCode=A002&responseMsg=%E8%AE%A2%E5%8D%95%E4%B8%8D%E5%AD%98%E5%9C%A8");
		assertEquals("false/订单不存在/无法获取二维码", result);

		// Without responseMsg, and for an empty body, the same fallback text is both the message
		// and the data.
		reply("responseCode=A002");
		assertEquals("false/无法获取二维码/无法获取二维码", result);

		reply("");
		assertEquals("false/无法获取二维码/无法获取二维码", result);

		// onError passes its message on with null data.
		callback.onError(-1, "timeout");
		assertEquals("false/timeout/null", result);
	}

	private void reply(String text) {
		callback.onResponse(text.getBytes(StandardCharsets.UTF_8));
	}
}
