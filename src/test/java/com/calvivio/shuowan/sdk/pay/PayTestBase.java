/*
 * Shared setup for the pay tests. Each test gets a local PlatformServer and static SdkConfig
 * filled in as a logged-in user. open() makes the game's pay call from a plain activity, builds
 * SDKActivity from the intent that call started and finds its ChargeView, while the listener
 * appends every outcome to results for lastResult. waitFor advances the main looper's clock while
 * background requests finish, and the find helpers walk view trees and shown dialogs to reach what
 * tests tap or read.
 */
package com.calvivio.shuowan.sdk.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.entity.PayWay;
import com.calvivio.shuowan.sdk.yt.PaymentCallbackInfo;
import com.calvivio.shuowan.sdk.yt.PaymentErrorMsg;
import com.calvivio.shuowan.sdk.yt.PaymentListener;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.stub.PlatformServer;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The pay screen opened the way a game opens it, logged in as player1 (balance 500), against the platform stand-in. */
abstract class PayTestBase {

	/**
	 * Set by startServer and open; tests use them after open returns.
	 */
	PlatformServer server;
	SDKActivity activity;
	ChargeView chargeView;
	/** What the game's listener received: PaymentCallbackInfo or PaymentErrorMsg. */
	final List<Object> results = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new PlatformServer().start();
		PlatformServer.setProxy(server.port());
		// SdkConfig is static and shared by all tests, so every field that open relies on is set
		// here. ptbBalance is zeroed so that the 500 seen later must come from this test's
		// getTTB.php reply.
		SdkConfig.appId = "1001";
		SdkConfig.gameId = "2001";
		SdkConfig.agentId = "agent1";
		SdkConfig.deviceInfo.imei = "860000000000001";
		SdkConfig.user.username = "player1";
		SdkConfig.user.account = "player1";
		SdkConfig.user.userId = "10001";
		SdkConfig.user.loginKey = "key10001";
		SdkConfig.isLogin = true;
		SdkConfig.ptbBalance = 0;
	}

	@After
	public void stopServer() {
		// Cancels the polling timer so that one started in this test does not keep running into
		// the next.
		if (chargeView != null && chargeView.pollingTimer != null) {
			chargeView.pollingTimer.cancel();
		}
		// The paid flags are static on these classes; resetting them keeps one test's completed
		// payment from carrying into the next.
		IpaynowPlugin.setPaid(false);
		PayTask.setPaid(false);
		UPPayAssistEx.setPaid(false);
		// Clears the static listener so a later test's SDKActivity cannot report into this test's
		// results.
		SDKActivity.paymentListener = null;
		server.stop();
		PlatformServer.clearProxy();
	}

	/** The game's pay call; returns once the balance, tickets and pay ways have loaded. */
	ChargeView open(double price) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// pay starts SDKActivity from the game activity. Robolectric records the start instead of
		// running it, so the test builds SDKActivity itself from the recorded intent.
		ShuoWanSDK.defaultSDK().pay(game, "role1", "s1", price, "元宝", "60个元宝", "attach1", new PaymentListener() {
			@Override
			public void paymentSuccess(PaymentCallbackInfo info) {
				results.add(info);
			}

			@Override
			public void paymentError(PaymentErrorMsg msg) {
				results.add(msg);
			}
		});
		Intent intent = shadowOf(game).getNextStartedActivity();
		activity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
		// The search starts at the decor view, so ChargeView is found wherever it sits in the
		// layout.
		chargeView = find(activity.getWindow().getDecorView(), ChargeView.class);
		// viewList is set once the loads have finished, so open returns with the screen filled in.
		waitFor(() -> chargeView.viewList != null);
		return chargeView;
	}

	PayOptionsLayout page(String type) {
		// payList and viewList share indices: the page for a way sits at that way's index.
		for (int i = 0; i < chargeView.payList.size(); i++) {
			if (type.equals(((PayWay) chargeView.payList.get(i)).getType())) {
				return (PayOptionsLayout) chargeView.viewList.get(i);
			}
		}
		throw new AssertionError("no pay way " + type);
	}

	/** Runs the main looper (its clock 100 ms a turn) until the condition holds, for at least 15 real seconds. */
	static void waitFor(BooleanSupplier condition) {
		// At most 3000 turns. The main looper's clock moves 100 ms a turn, 300 s in all, and each
		// turn also sleeps 5 ms of real time for background requests, at least 15 s in all.
		for (int turn = 0; !condition.getAsBoolean(); turn++) {
			if (turn == 3000) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	Object lastResult() {
		// Waits for at least one result and returns the newest one.
		waitFor(() -> !results.isEmpty());
		return results.get(results.size() - 1);
	}

	static <T> T find(View root, Class<T> type) {
		// Searches depth-first, including the root, and returns the first match in child order, or
		// null if there is none.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends View> List<T> findAll(View root, Class<T> type, List<T> into) {
		// Appends every match, root first, to into and returns that same list.
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				findAll(group.getChildAt(i), type, into);
			}
		}
		return into;
	}

	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView view : findAll(root, TextView.class, new ArrayList<>())) {
			// Each text is followed by '|', so a test can look for "name|" without also matching a
			// longer text.
			sb.append(view.getText()).append('|');
		}
		return sb.toString();
	}

	/** The view of that type in the newest dialog that is showing, or null. */
	static <T> T dialogView(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Goes from newest to oldest and checks only dialogs still showing, because
		// getShownDialogs keeps dismissed ones.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing()) {
				T found = find(dialog.getWindow().getDecorView(), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a dialog holding that view. */
	static <T> T awaitDialog(Class<T> type) {
		waitFor(() -> dialogView(type) != null);
		// Looks the view up again after the wait, since the condition does not keep what it found.
		return dialogView(type);
	}
}
