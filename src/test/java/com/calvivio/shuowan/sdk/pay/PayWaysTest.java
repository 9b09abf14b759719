/*
 * Drives each pay way of the charge screen from its pay button and checks the outcome against the
 * local server's order records. The covered outcomes are coin pay refused until the order is paid,
 * a coupon taken off the WeChat price, QR codes drawn and polled, cancelled pays sending
 * /Pay/orderCancel, result codes mapped to dialogs, and the limit and network checks. Each test
 * clicks, then waits for the background requests by counting the paths the server saw. It then
 * marks the order paid on the server, or sets a pay class's static paid flag, and pays again.
 * Those paid flags are static, so once set they hold for every later pay call.
 */
package com.calvivio.shuowan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.view.DialogActionBar;
import com.calvivio.shuowan.sdk.yt.PaymentCallbackInfo;
import com.calvivio.shuowan.sdk.yt.PaymentErrorMsg;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Each pay way from its pay button, and the result rules. */
@RunWith(RobolectricTestRunner.class)
public class PayWaysTest extends PayTestBase {

	@Test
	public void ptbIsRefusedUntilTheOrderIsPaidThenTakesTheCoins() throws Exception {
		open(6.00);
		page("ptb").payButton.performClick();
		// The first click fails because ttbnew.php pays only an order that markPaid has named, so
		// the screen stays open and the price is unchanged.
		waitFor(() -> "支付失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(6.0, chargeView.price, 0);
		waitFor(() -> count("/web/sdk/ttbpay/getTTB.php") == 2); // the balance reloads

		// ttbnew.php pays the order named in its field g, where ChargeView puts the role id
		server.markPaid("role1");
		page("ptb").payButton.performClick();
		assertEquals(6.0, ((PaymentCallbackInfo) lastResult()).money, 0);
		// Starting from the 500 balance that TtbRequesterTest reads from the same data file, 440
		// means the 6.00 price was taken as 60 coins.
		assertEquals(440, server.data().getJSONArray("accounts").getJSONObject(0).getInt("balance"));
	}

	@Test
	public void wechatTriesTakeTheCouponOffTheOrderPriceOnceThenPaidSucceeds() {
		open(30.00);
		// Checks only coupon c1 and unchecks every other item, so the order price is 30.00 less
		// c1's amount.
		for (Object item : chargeView.ticketList) {
			((PayItem) item).checked = "c1".equals(((PayItem) item).id); // 满10减2
		}
		// Two failed tries in a row: both must send 2800 again, which shows the coupon comes off
		// the 30.00 price once and not again from an already lowered price.
		for (int i = 1; i <= 2; i++) {
			page("wxzf").payButton.performClick();
			awaitDialog(PayFailedDialog.class);
			// mhtOrderAmt is in fen, so 28.00 yuan is 2800; the trailing & keeps a value such as
			// 28000 from matching.
			assertTrue(ChargeView.preSignStr.contains("mhtOrderAmt=2800&"));
			// The server works out the amount on its own: the price less the data file's amount
			// for coupon_id c1, 30 - 2 = 28.
			assertEquals(28.0, server.amount(server.lastOrderId()), 0);
			final int cancelled = i;
			// Each failed try cancels its own order once, so the cancel count equals the try
			// number; the loop index is copied because the lambda needs an effectively final
			// value.
			waitFor(() -> count("/Pay/orderCancel") == cancelled);
			// Dismisses the failure dialog so the next click starts a fresh try.
			ShadowDialog.getLatestDialog().cancel();
		}
		// From here IpaynowPlugin answers paid, so payPaid can end in a success result.
		IpaynowPlugin.setPaid(true);
		payPaid("wxzf", 28.0);
		assertEquals(28.0, server.amount(server.lastOrderId()), 0);

		// 19.99 tests the rounding to fen: as a double, 19.99 * 100 is 1998.9999999999998, which
		// must be sent as 1999 and not cut down to 1998.
		open(19.99);
		payPaid("wxzf", 19.99);
		assertTrue(ChargeView.preSignStr.contains("mhtOrderAmt=1999&"));
		assertEquals(19.99, server.amount(server.lastOrderId()), 0);
	}

	@Test
	public void wechatQrShowsTheCodeAndPollsUntilPaid() {
		open(6.00);
		page("wxqrzf").payButton.performClick();
		QrPayView qr = awaitDialog(QrPayView.class);
		// hasQrBitmap finds the drawn code by its 400-pixel width.
		assertTrue(hasQrBitmap(qr));
		// The timer is set once the code is shown; the test runs PollTask by hand instead of
		// waiting out the timer's delay.
		assertNotNull(chargeView.pollingTimer);

		// one turn of the polling (every 3 s after 5 s): unpaid leaves the code on screen
		new PollTask(chargeView, "wxqrzf").run();
		// Waiting for isPolling to turn false as well as for the query makes sure the whole turn
		// has ended before the dialog is checked.
		waitFor(() -> count("/Pay/queryOrder") == 1 && !chargeView.isPolling);
		assertNotNull(dialogView(QrPayView.class));

		server.markPaid(server.lastOrderId());
		// With the order marked paid, /Pay/queryOrder answers code 1, so this turn ends in a paid
		// result carrying the 6.00 price.
		new PollTask(chargeView, "wxqrzf").run();
		assertEquals(6.0, ((PaymentCallbackInfo) lastResult()).money, 0);
	}

	@Test
	public void alipayQrClosedStopsPollingThenPaidSucceeds() {
		open(6.00);
		chargeView.aliQrPay();
		QrPayView qr = awaitDialog(QrPayView.class);
		assertTrue(hasQrBitmap(qr));
		// Closing the QR dialog stops the polling; one /Pay/alipayQuery is still made, and because
		// the order is unpaid it ends in the failure dialog.
		closeButton(qr).performClick();
		waitFor(() -> chargeView.isClosedQrDialog);
		awaitDialog(PayFailedDialog.class);
		assertEquals(1, count("/Pay/alipayQuery"));

		open(6.00);
		chargeView.aliQrPay();
		awaitDialog(QrPayView.class);
		server.markPaid(server.lastOrderId());
		new PollTask(chargeView, "zfbqr").run();
		assertEquals(6.0, ((PaymentCallbackInfo) lastResult()).money, 0);
	}

	@Test
	public void alipayCancelledCancelsTheOrderThenPaidSucceeds() {
		open(6.00);
		// PayTask answers resultStatus 6001 (cancelled) until setPaid(true), so this click is a
		// cancel, and a cancel sends /Pay/orderCancel for the order.
		page("zfb").payButton.performClick();
		PayFailedDialog failed = awaitDialog(PayFailedDialog.class);
		waitFor(() -> count("/Pay/orderCancel") == 1);
		backToGame(failed);
		// Leaving from the failure dialog reports a PaymentErrorMsg with code 2 to the game.
		assertEquals(2, ((PaymentErrorMsg) lastResult()).code);

		PayTask.setPaid(true);
		open(6.00);
		payPaid("zfb", 6.0);
	}

	@Test
	public void unionPayCancelledCancelsTheOrderThenPaidSucceeds() {
		open(6.00);
		page("ylzf").payButton.performClick();
		awaitDialog(PayFailedDialog.class);
		waitFor(() -> count("/Pay/orderCancel") == 1);
		// /pay/appConsume formats the tn with %021d, so ChargeView must keep all 21 digits in
		// unionTn.
		assertEquals(21, chargeView.unionTn.length());

		UPPayAssistEx.setPaid(true);
		open(6.00);
		payPaid("ylzf", 6.0);
	}

	@Test
	public void ipaynowFailedCancelsUnknownQueries() {
		open(6.00);
		// SW1 is an order the server never made, so the cancel answers code 0 and the query
		// answers unpaid; only the request counts are checked.
		chargeView.orderid = "SW1";
		ResponseParams params = new ResponseParams();
		// 01 is handled as a failure, which shows the failure dialog and cancels the order; 03 is
		// an unknown state, which shows 查询中... and asks /Pay/queryOrder.
		params.respCode = "01";
		chargeView.onIpaynowTransResult(params);
		assertNotNull(dialogView(PayFailedDialog.class));
		waitFor(() -> count("/Pay/orderCancel") == 1);

		params.respCode = "03";
		chargeView.onIpaynowTransResult(params);
		assertTrue(texts(dialogView(LoadingView.class)).contains("查询中..."));
		waitFor(() -> count("/Pay/queryOrder") == 1);
	}

	@Test
	public void unionPayResultsQueryOrCancel() {
		open(6.00);
		// The order id and tn are set by hand; SW1 was never made on the server, so every
		// ylzfQuery answers unpaid.
		chargeView.orderid = "SW1";
		chargeView.unionTn = "000000000000000000001";
		// A null intent and an intent without pay_result each show a failure dialog, but neither
		// sends a cancel.
		chargeView.unionCallbackAction(2748, null);
		chargeView.unionCallbackAction(2749, new Intent());
		assertEquals(2, showing(PayFailedDialog.class));
		assertEquals(0, count("/Pay/orderCancel"));

		// pay_result fail shows a third failure dialog and is the only case here that cancels the
		// order.
		chargeView.unionCallbackAction(2749, new Intent().putExtra("pay_result", "fail"));
		assertEquals(3, showing(PayFailedDialog.class));
		waitFor(() -> count("/Pay/orderCancel") == 1);

		chargeView.unionCallbackAction(2749, new Intent().putExtra("pay_result", "success").putExtra("result_data", "{\"sign\":\"x\",\"data\":\"y\"}"));
		waitFor(() -> count("/Pay/ylzfQuery") == 3); // unpaid: asked three times, then pay failed
		waitFor(() -> showing(PayFailedDialog.class) == 4);
	}

	@Test
	public void balanceLimitAndNetworkChecks() {
		open(2500.00);
		// A 10-coin balance cannot cover 2500.00, so the coin pay is refused with a toast and the
		// price stays as it was.
		SdkConfig.ptbBalance = 10;
		chargeView.pay("ptb");
		assertEquals("说玩币不够~", ShadowToast.getTextOfLatestToast());
		assertEquals(2500.0, chargeView.price, 0);

		// 2500 is above the 2000 WeChat limit: a DialogActionBar explains this, and 确定 closes it
		// without placing any order (no /Pay/pay).
		chargeView.pay("wxzf");
		TextView ok = findAll(awaitDialog(DialogActionBar.class), TextView.class, new ArrayList<>())
				.stream().filter(v -> "确定".contentEquals(v.getText())).findFirst().get();
		assertTrue(texts(dialogView(DialogActionBar.class)).contains("微信支付上限为2000元"));
		ok.performClick();
		assertNull(dialogView(DialogActionBar.class));
		assertEquals(0, count("/Pay/pay"));

		// With no active network, wechatPay shows an AlertDialog whose positive button opens the
		// wireless settings.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chargeView.wechatPay();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** Pays on that page with the billing stand-in set paid, marking the new order paid at the stand-in. */
	private void payPaid(String type, double money) {
		// Clears earlier results so that lastResult belongs to this pay.
		results.clear();
		// The wait below sees the new order only when the last order id changes from this one,
		// which can be null before any order.
		String before = server.lastOrderId();
		page(type).payButton.performClick();
		waitFor(() -> server.lastOrderId() != null && !server.lastOrderId().equals(before));
		// Marked paid only after the order exists, because markPaid names a concrete order id.
		server.markPaid(server.lastOrderId());
		PaymentCallbackInfo info = (PaymentCallbackInfo) lastResult();
		assertEquals(money, info.money, 0);
		// A paid result closes the pay screen.
		assertTrue(activity.isFinishing());
	}

	/**
	 * The server records paths without their query, so a GET to /Pay/pay?funcode=WP001 counts as
	 * /Pay/pay.
	 */
	private int count(String path) {
		int n = 0;
		for (String request : server.requests()) {
			if (request.equals(path)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Counts only dialogs still showing whose window holds a view of that type; dismissed dialogs
	 * stay in getShownDialogs but are not counted.
	 */
	private static int showing(Class<?> type) {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), type) != null) {
				n++;
			}
		}
		return n;
	}

	private static boolean hasQrBitmap(QrPayView qr) {
		for (ImageView view : findAll(qr, ImageView.class, new ArrayList<>())) {
			if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 400) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first ImageView with a click listener is taken as the close button.
	 */
	private static ImageView closeButton(QrPayView qr) {
		for (ImageView view : findAll(qr, ImageView.class, new ArrayList<>())) {
			if (view.hasOnClickListeners()) {
				return view;
			}
		}
		throw new AssertionError("no close button");
	}

	/**
	 * The last TextView of the failure dialog is taken as its back-to-game button.
	 */
	private static void backToGame(PayFailedDialog failed) {
		List<TextView> views = findAll(failed, TextView.class, new ArrayList<>());
		views.get(views.size() - 1).performClick();
	}
}
