/*
 * A Robolectric test drives ExampleGame through init, login, the floating button and pay against a
 * local PlatformServer, acting as the player by filling fields, clicking buttons and dispatching
 * touches. Each SDK call that opens a screen is followed by open, which takes the queued intent
 * and builds the SDKActivity. waitFor then lets background answers reach the main thread. The
 * finally block tears everything down even when a step throws.
 */
package com.calvivio.shuowan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.floatview.FloatWindowView;
import com.calvivio.shuowan.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example game under Robolectric against the platform server stand-in, playing the player's part
 * (typing the account, pressing the buttons): mvn -q test -Dtest=RunExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class RunExampleGame {

	@Test
	public void play() throws Exception {
		PlatformServer server = new PlatformServer().start();
		// Points the SDK's requests at the local server's port until clearProxy runs in the
		// finally block.
		PlatformServer.setProxy(server.port());
		ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
		try {
			ExampleGame game = controller.get();

			game.startSdk();
			waitFor(3000);

			game.login();
			SDKActivity loginScreen = open(game);
			// find walks the view tree depth-first in child order, and the test takes index 0 as
			// the account field and index 1 as the password field.
			List<EditText> fields = find(loginScreen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
			fields.get(0).setText("player1");
			fields.get(1).setText("pass111");
			// The first Button found in the login screen's tree is taken as the login button.
			find(loginScreen.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
			waitFor(3000);

			game.showFloatButton();
			waitFor(500);
			// the player taps the floating button: the portal page opens with the player's parameters
			FloatWindowView button = FloatWindowView.getInstance(game);
			long now = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
			// getNextStartedActivity removes the intent from the queue. The later open(game) after
			// pay therefore receives the pay intent rather than this portal one.
			ExampleGame.print("floating button tapped, portal: " + shadowOf(game).getNextStartedActivity().getStringExtra("h"));

			game.pay(6.0);
			SDKActivity payScreen = open(game);
			waitFor(3000);
			ExampleGame.print("pay screen open: " + !payScreen.isFinishing());
			// the player leaves the pay screen: back, then the confirm dialog's cancel button
			payScreen.onBackPressed();
			waitFor(500);
			Dialog confirm = ShadowDialog.getLatestDialog();
			// Index 1 picks the second Button in the dialog's tree order.
			find(confirm.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(1).performClick();
			waitFor(500);
			ExampleGame.print("pay screen closed: " + payScreen.isFinishing());
		} finally {
			// the game closes: the floating button goes and its online-time ticker stops
			controller.pause().stop().destroy();
			server.stop();
			PlatformServer.clearProxy();
		}
	}

	/** Starts the SDK screen the game asked for, as Android would. */
	private static SDKActivity open(ExampleGame game) {
		// Takes the oldest started intent that has not been consumed yet, so each call pairs with
		// the most recent screen request.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
	}

	/** Lets the SDK's background requests answer and their callbacks run on the main thread. */
	private static void waitFor(long millis) throws InterruptedException {
		// Idles the main looper every 50 ms until millis is reached, then once more at the end.
		// For example, waitFor(500) sleeps 10 times and idles 11 times. Tasks posted to the main
		// looper run only when the test idles it, so without this no SDK callback would fire.
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// Pre-order: a matching view is added before its children. The same found list is filled
		// across the recursion and returned for chaining.
		if (type.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				find(group.getChildAt(i), type, found);
			}
		}
		return found;
	}
}
