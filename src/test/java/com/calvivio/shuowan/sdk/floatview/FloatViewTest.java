/*
 * Robolectric tests for the floating button. They cover edge docking, auto-hide, snapping to a
 * side, the bottom tip zone that removes the button (with or without a confirmation dialog),
 * shaking to bring it back, and the portal page opened by a tap. setUp fills SdkConfig and the
 * "shuowan_config" preferences with a user and a saved login session, which end up in the portal
 * address. Each test takes the singleton from FloatWindowView.getInstance(game), and tearDown
 * destroys both the game activity and the view.
 */
package com.calvivio.shuowan.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

	private ActivityController<Activity> controller;
	private Activity game;
	/**
	 * width and height are the screen size in pixels, from ShuoWanUtils.
	 */
	private int width;
	private int height;
	/**
	 * Side length of the square tip zone at the bottom centre, 140dp in screen pixels.
	 */
	private int tip;
	/**
	 * Kept in a field so tearDown can destroy the button even if a test fails.
	 */
	private FloatWindowView view;

	@Before
	public void setUp() {
		SdkConfig.appId = "app1";
		SdkConfig.gameId = "game1";
		SdkConfig.agentId = "agent1";
		User user = new User();
		user.username = "player2";
		user.userId = "10002";
		user.loginKey = "key10002";
		SdkConfig.user = user;
		SdkConfig.isLogin = true;
		// The activity is taken through create, start and resume first, because the preference
		// writes below need its Context.
		controller = Robolectric.buildActivity(Activity.class).setup();
		game = controller.get();
		LoginSession session = new LoginSession();
		session.mid = "m9";
		session.email = "p2@example.com";
		session.loginTime = "1700000000";
		session.sign = "s1g";
		// Stored as JSON under "login_session"; the portal test expects these four values back as
		// query parameters.
		ShuoWanUtils.savePrefString(game, "shuowan_config", "login_session", session.toJson());
		ShuoWanUtils.savePrefString(game, "shuowan_config", "userName", "player2");
		width = ShuoWanUtils.getScreenWidth(game);
		height = ShuoWanUtils.getScreenHeight(game);
		tip = ShuoWanUtils.dpToScreenPx(game, 140);
	}

	@After
	public void tearDown() {
		// destroying the game stops what FloatView started there, its online-time ticker too, even after a failure
		if (!game.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		if (view != null) {
			view.destroy();
		}
	}

	private static void idle(int millis) {
		// Advances the paused main looper by simulated time, so posted and delayed work runs up to
		// that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(FloatWindowView view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are both now, and the event has no offset, so its x and y are
		// also its raw coordinates.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Press the button, drag past the touch slop, then to the raw point (x, y). */
	private static void dragTo(FloatWindowView view, int x, int y) {
		// The drag starts at the button's centre in window coordinates, with size being its pixel
		// side.
		int startX = view.layoutParams.x + view.size / 2;
		int startY = view.layoutParams.y + view.size / 2;
		touch(view, MotionEvent.ACTION_DOWN, startX, startY);
		touch(view, MotionEvent.ACTION_MOVE, startX + 40, startY + 40);
		touch(view, MotionEvent.ACTION_MOVE, x, y);
	}

	private static void release(FloatWindowView view, int x, int y) {
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Gives the snap or drop handling 500 ms of looper time to finish before the test asserts.
		idle(500);
	}

	private FloatWindowView shown() {
		view = FloatWindowView.getInstance(game);
		view.show();
		return view;
	}

	private TipView tipView() {
		// The tip overlay is added through the application's WindowManager, so the shadow's view
		// list is scanned for it; the result is null while it is not attached.
		WindowManager manager = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			if (view instanceof TipView) {
				return (TipView) view;
			}
		}
		return null;
	}

	private String portalAddress(FloatWindowView view) {
		// A press and release at one point with no move counts as a tap, not a drag. The next
		// started activity is consumed, so each call needs its own tap.
		touch(view, MotionEvent.ACTION_DOWN, 5, 100);
		touch(view, MotionEvent.ACTION_UP, 5, 100);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("d", intent.getStringExtra("a"));
		assertTrue(intent.getBooleanExtra("hide_title", false));
		return intent.getStringExtra("h");
	}

	/** Drops the button on the tip zone, presses a button of the tip dialog and answers whether the button was removed. */
	private boolean dropOnTipZoneAndPress(boolean right) {
		// The point (width/2, height-5) lies inside the bottom-centre tip zone, so the release
		// detaches the button and, while the tip flag is unset, shows a TipDialog.
		dragTo(view, width / 2, height - 5);
		release(view, width / 2, height - 5);
		assertFalse(view.isAttached);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TipDialog && dialog.isShowing());
		View confirm = dialog.findViewById(11122);
		ViewGroup choice = (ViewGroup) confirm.getParent();
		for (int i = 0; i < choice.getChildCount(); i++) {
			View button = choice.getChildAt(i);
			// Clicks the confirm button (id 11122) when right is true, and otherwise the other
			// Button sharing its parent.
			if (button instanceof Button && (button == confirm) == right) {
				button.performClick();
			}
		}
		// Runs the posted dismissal before the dialog is checked.
		idle(0);
		assertFalse(dialog.isShowing());
		return view.removed;
	}

	@Test
	public void buttonDocksSnapsHidesComesBackOnShakeAndOpensThePortal() throws Exception {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must be registered before FloatView is built, or no shake listener is
		// attached.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The saved float_y of 100 must come back as the first y position.
		ShuoWanUtils.savePrefInt(game, "shuowan_config", "float_y", 100);
		new FloatView(game);
		view = FloatWindowView.getInstance(game);
		assertTrue(view.isAttached);
		assertEquals(100, view.layoutParams.y);

		// the 3-second hide timer runs in real time
		for (long end = System.currentTimeMillis() + 10000; view.layoutParams.x != -view.size / 2
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			idle(50);
		}
		assertEquals(-view.size / 2, view.layoutParams.x);
		assertEquals(0.7f, view.layoutParams.alpha, 0.01f);

		// The drop point is left of centre, so the button snaps to x=0. The saved y is the raw
		// drop y minus the size: with a 1000-pixel screen and a 100-pixel button that is 500-100 =
		// 400.
		dragTo(view, width / 2 - 20, height / 2);
		release(view, width / 2 - 20, height / 2);
		assertEquals(0, view.layoutParams.x);
		assertEquals(height / 2 - view.size, ShuoWanUtils.getPrefInt(game, "shuowan_config", "float_y", -1));

		// the tip's left button brings the button back to its saved place, the right one removes it
		assertFalse(dropOnTipZoneAndPress(false));
		assertTrue(view.isAttached);
		assertEquals(0, view.layoutParams.x);
		assertEquals(height / 2 - view.size, view.layoutParams.y);
		// getPrefFlag defaults to true here, so this only checks that the left button did not
		// store false.
		assertTrue(ShuoWanUtils.getPrefFlag(game, "shuowan_config", "remove_float_tip", true));
		assertTrue(dropOnTipZoneAndPress(true));
		// The confirm button stores false, which is what lets later drops remove the button
		// without a dialog.
		assertFalse(ShuoWanUtils.getPrefFlag(game, "shuowan_config", "remove_float_tip", true));

		// An acceleration far above gravity counts as a shake and re-attaches the removed button.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 25f, 20f, 9.8f }).setTimestamp(1).build());
		assertTrue(view.isAttached);
		assertFalse(view.removed);

		String address = portalAddress(view);
		assertTrue(address, address.contains("&username=player2&") && address.contains("&id=10002&"));
		// Destroying the game detaches the button. Clearing view stops tearDown from destroying it
		// a second time.
		controller.pause().stop().destroy();
		assertFalse(view.isAttached);
		view = null;
	}

	@Test
	public void releaseOnTheRightHalfSnapsToTheRightEdgeAndSavesIt() {
		FloatWindowView view = shown();
		// The drop point is right of centre, so x snaps to width - size. Both saved coordinates
		// follow the raw-minus-size rule: dropping at y=200 with a 100-pixel button saves 100.
		dragTo(view, width / 2 + 10, 200);
		release(view, width / 2 + 10, 200);
		assertEquals(width - view.size, view.layoutParams.x);
		assertEquals(width - view.size, ShuoWanUtils.getPrefInt(game, "shuowan_config", "float_x", -1));
		assertEquals(200 - view.size, ShuoWanUtils.getPrefInt(game, "shuowan_config", "float_y", -1));
	}

	@Test
	public void tipZoneIsTheBottomCentreSquare() {
		FloatWindowView view = shown();
		int half = view.size / 2;
		// The "- half + half" terms convert window bounds to raw touch points. With width 480 and
		// tip 280, the left bound is 100 and the right bound is 240+140 = 380.
		int left = (width - tip) / 2 - half + half;     // raw x of the zone's left bound
		int right = width / 2 + tip / 2 - half + half;  // raw x of the right bound
		// Equals height - tip + size/2, the raw y at which the button's top half enters the zone.
		int top = height - tip - half + view.size;      // raw y of the top bound
		// Points one pixel inside each bound must light the zone, and the bounds themselves must
		// not, so every comparison is strict.
		int[][] inside = { { left + 1, height }, { right - 1, height }, { width / 2, top + 1 } };
		int[][] outside = { { left, height }, { right, height }, { width / 2, top } };
		for (int[] point : inside) {
			dragTo(view, point[0], point[1]);
			// The zone counts as lit when the first child of TipView is fully opaque.
			assertTrue(point[0] + "," + point[1], tipView().getChildAt(0).getAlpha() == 1f);
		}
		for (int[] point : outside) {
			dragTo(view, point[0], point[1]);
			assertFalse(point[0] + "," + point[1], tipView().getChildAt(0).getAlpha() == 1f);
		}
		// Releasing on the top bound is outside the zone, so the button stays and the tip view
		// goes away.
		release(view, width / 2, top);
	}

	@Test
	public void afterTheFirstTipADropRemovesTheButtonWithoutADialog() {
		// A stored false marks the confirmation as already given, so the drop removes the button
		// straight away.
		ShuoWanUtils.savePrefBoolean(game, "shuowan_config", "remove_float_tip", false);
		FloatWindowView view = shown();
		dragTo(view, width / 2, height);
		release(view, width / 2, height);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertTrue(view.removed);
		assertFalse(view.isAttached);
	}

	@Test
	public void anAutoHideSkippedForAButtonBeyondTheScreenLeavesItTouchable() {
		FloatWindowView view = shown();
		// Places the button beyond the right edge before running the hide task directly.
		view.layoutParams.x = width;    // as a turn to a narrower screen leaves it
		new AutoHideTask(view).run();
		// Runs whatever the task posted. x must stay at width, showing that the hide was skipped
		// and the button was left as it was.
		idle(0);
		assertEquals(width, view.layoutParams.x);
		// A tap at the left edge still opens the portal.
		assertTrue(portalAddress(view).startsWith("http://portal.example/sdkfloat.php?"));
	}

	@Test
	public void portalAddressCarriesTheUserAndTheSavedSession() {
		FloatWindowView view = shown();
		Uri address = Uri.parse(portalAddress(view));
		assertEquals("app1", address.getQueryParameter("appid"));
		assertEquals("game1", address.getQueryParameter("gameid"));
		assertEquals("agent1", address.getQueryParameter("agent_game"));
		assertEquals("player2", address.getQueryParameter("loginname"));
		assertEquals("10002", address.getQueryParameter("id"));
		assertEquals("key10002", address.getQueryParameter("login_key"));
		assertEquals("m9", address.getQueryParameter("mid"));
		assertEquals("p2@example.com", address.getQueryParameter("email"));
		// No phone is saved in the session, so the parameter is absent.
		assertEquals(null, address.getQueryParameter("mobile"));
		assertEquals("1700000000", address.getQueryParameter("logintime"));
		assertEquals("s1g", address.getQueryParameter("sign"));

		// With login_type set to 1112 and a saved login phone, loginname carries the phone instead
		// of the user name.
		ShuoWanUtils.savePrefInt(game, "shuowan_config", "login_type", 1112);
		ShuoWanUtils.savePrefString(game, "shuowan_config", "login_phone", "13800000002");
		assertEquals("13800000002", Uri.parse(portalAddress(view)).getQueryParameter("loginname"));
	}
}
