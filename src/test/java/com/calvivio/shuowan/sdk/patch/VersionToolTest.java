/*
 * Drives ShuoWanSDK.init on a plain activity against a local PlatformServer and checks what
 * follows: the messages sent to the game's handler, the login preferences stored, the SDK patch
 * download with its restart, and the event dialogs. Each test gets a fresh server and resets the
 * static SDK state, so one test's results cannot leak into the next. start() calls init, waits
 * until the server has seen the event list request and one update check, and then runs the main
 * looper so posted results arrive. Handler messages are kept as copies in messages, and the
 * helpers at the end find the progress view and event dialogs among the shown views.
 */
package com.calvivio.shuowan.sdk.patch;

import static com.calvivio.shuowan.sdk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.DeviceUtils;
import com.calvivio.shuowan.sdk.patch.utils.ServerUrls;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.EventDialog;
import com.calvivio.shuowan.sdk.patch.view.GradientProgressView;
import com.calvivio.shuowan.sdk.yt.DeviceInfo;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.TtbRequester;
import com.calvivio.shuowan.sdk.yt.User;
import com.calvivio.shuowan.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Init, SDK update and events from the game's start, ShuoWanSDK.init -> VersionTool, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionToolTest {

	/**
	 * Name of the SharedPreferences file whose userName, encrypt, login_type and ignore_version
	 * entries the tests seed and read through ShuoWanUtils.
	 */
	private static final String CONFIG = "shuowan_config";
	/**
	 * Built from the bytes of SdkConfig.aesKey with the platform default charset; decrypt and the
	 * encrypted name seeded in initLoginBranches both use it.
	 */
	private static final String KEY = new String(SdkConfig.aesKey);

	private PlatformServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity game;
	/**
	 * Filled only on the main looper by handler, so tests read it only after idling the looper.
	 */
	private final List<Message> messages = new ArrayList<>();
	/**
	 * Passed to init as the game's handler. Each message is stored as a copy because the looper
	 * recycles a Message after handleMessage returns, which would clear the what and data read
	 * later.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};

	/**
	 * Static, so the warm-up below runs only in the first setUp that gets a reply.
	 */
	private static boolean warm;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server with its own requests() log and data(); setProxy with its
		// port sends the SDK's requests to it, whatever host they name.
		server = new PlatformServer().start();
		PlatformServer.setProxy(server.port());
		// warm stays false when readGzipString gives null, so a failed warm-up is tried again in
		// the next setUp.
		if (!warm) {
			// the 2.8 s dispatch timer runs in real time: load both HTTP clients once before the first start
			warm = TtbRequester.readGzipString(TtbRequester.postRequest(app, ServerUrls.getUpdateGameUrl(), "{}")) != null;
			new URL("http://portal.example/").openStream().close();
		}
		// SdkConfig, EventUtil and ShuoWanSDK.defaultSDK() are static and outlive a test; these
		// resets keep an earlier test's agent ids, device, user, callbacks and listener out of the
		// next result.
		SdkConfig.agentId = "";
		SdkConfig.tuiAgentMeta = "";
		SdkConfig.deviceInfo = new DeviceInfo();
		SdkConfig.user = new User();
		EventUtil.getInstance().removeAllCallback("event.key.init");
		EventUtil.getInstance().removeAllCallback("event.key.logout");
		ShuoWanSDK.defaultSDK().initListener = null;
		// Deleted before and after each test so that accounts saved in one test, as
		// initLoginBranches does with saveAccounts, are not found by the next init.
		new File(ServerUrls.CONFIG_DIR, "info.dat").delete();
		// A fresh plain Activity stands in for the game whose start calls init; progressBar
		// searches its content view.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		PlatformServer.clearProxy();
		new File(ServerUrls.CONFIG_DIR, "info.dat").delete();
	}

	// ---------------- init, SDK update and events from the start ----------------

	@Test
	public void initFromTheStart() throws Exception {
		// The channel and agent come from the application meta-data, so they are set on the
		// package's ApplicationInfo before init reads them.
		Bundle meta = new Bundle();
		meta.putString("SHUOWAN_CHANNEL", "c1001");
		meta.putString("SHUOWAN_TUI_AGENT", "tui7");
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = meta;
		setDeviceId("860000000000001");
		List<String> told = new ArrayList<>();
		// Records each init callback as "ok msg", so the assert below requires exactly one
		// successful call.
		ShuoWanSDK.defaultSDK().initListener = (ok, msg, data) -> told.add(ok + " " + msg);

		start();
		// Init returns before login finishes; the encrypt flag turning true marks the end of the
		// automatic login, so the asserts wait for it.
		waitFor("auto login", () -> ShuoWanUtils.getPrefFlag(app, CONFIG, "encrypt", false));

		// The first handler message has what 3 and carries a bitmap in its data.
		assertEquals(3, messages.get(0).what);
		assertNotNull(messages.get(0).getData().getParcelable("bitmap"));
		assertEquals("c1001", SdkConfig.agentId);
		assertEquals("tui7", SdkConfig.tuiAgentMeta);
		assertEquals("860000000000001", SdkConfig.deviceInfo.imei);
		assertEquals(Arrays.asList("true 初始化成功"), told);
		// setUp removed all logout callbacks, so this one was added by the current init.
		assertTrue(EventUtil.getInstance().hasCallback("event.key.logout"));
		// first run on a device with an id: the stand-in's account for it, stored encrypted
		assertEquals(1111, ShuoWanUtils.getPrefInt(app, CONFIG, "login_type", 0));
		assertTrue(decrypt(ShuoWanUtils.getPrefString(app, CONFIG, "userName", "")).startsWith("sw"));
	}

	@Test
	public void sdkUpdateFromTheStart() throws Exception {
		// The offered version code is one above the installed one and allowed is 0, so the update
		// is taken; updateCheckComparesVersionCodes covers the other cases.
		offerUpdate(0, DeviceUtils.getAppVersionCode(app) + 1, "http://download.platform.example/patch/patch.jar");

		start();
		// The finished download ends in an SDKActivity start rather than a handler message, so the
		// test waits for that start.
		Intent restart = waitForStarted();

		assertRestart(restart);
		// The file must hold exactly the patch text the server serves, read as UTF-8.
		String text = server.data().getJSONObject("patch").getString("text");
		File patch = new File(app.getFilesDir(), "patch/patch.jar");
		assertEquals(text, new String(Files.readAllBytes(patch.toPath()), StandardCharsets.UTF_8));
		assertEquals("更新完成，正在重新启动", ShadowToast.getTextOfLatestToast());
		assertNotNull(progressBar());
		assertTrue(whats().contains(1));
		// the last progress message: all of the patch's bytes are in
		String size = Formatter.formatFileSize(app, text.getBytes(StandardCharsets.UTF_8).length);
		Message last = null;
		for (Message m : messages) {
			// Keeps the latest what 2 message. If no progress was reported, last stays null and
			// the assert fails with a NullPointerException.
			last = m.what == 2 ? m : last;
		}
		assertEquals(size + "/" + size, last.getData().getString("text"));

		// SDKActivity restarts the game: its launch activity starts and the SDK screen closes
		ComponentName launcher = new ComponentName(app.getPackageName(), "com.example.GameActivity");
		// Robolectric's package manager knows no launcher activity. Registering one with MAIN and
		// LAUNCHER lets SDKActivity resolve the launch intent it restarts.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// The restart intent itself is handed to SDKActivity, as the system would deliver it.
		SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, restart).setup().get();
		assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eventsFromTheStartByTheirStatusRule() throws Exception {
		// the stand-in's events: id 1 status 1 (once), id 2 status 2 (never), id 3 status 0 (always, receive type)
		start();
		// Ids 1 and 3 come up in show order; id 2 is never shown.
		assertEquals(Arrays.asList(1, 3), shownEventIds());

		// getShownDialogs still holds the first start's dialogs; clearing it leaves only the
		// dialogs from the second start.
		ShadowDialog.reset();
		start();
		// Status 1 shows only once, so only id 3 (status 0) returns on the second start.
		assertEquals(Collections.singletonList(3), shownEventIds());
	}

	// ---------------- events: the dialog's buttons and back key ----------------

	@Test
	public void eventDialogOpensItsPageReceivesItsCouponAndClosesOnBack() throws Exception {
		SdkConfig.user.userId = "10001";
		start();
		EventDialog page = eventDialog(1);
		EventDialog coupon = eventDialog(3);

		// Clicks the first Button in event 1's view. It opens the event page in SDKActivity, with
		// the page URL in the h extra, and dismisses the dialog.
		clickButton(page);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SDKActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://portal.example/event/1", open.getStringExtra("h"));
		assertFalse(dialogOf(page).isShowing());

		clickButton(coupon);
		// The coupon is received through a request, so its dialog closes only after the reply has
		// been handled.
		waitFor("coupon", () -> !dialogOf(coupon).isShowing());
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(SDKActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ShadowDialog.reset();
		start();
		Dialog again = dialogOf(eventDialog(3));
		// The back key closes the dialog, and the event is still recorded as shown.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(again.isShowing());
		assertTrue(ShuoWanUtils.hasShownEvent(app, 3));
	}

	// ---------------- init: initLogin's branches ----------------

	@Test
	public void initLoginBranches() throws Exception {
		// a stored encrypted "游盒账号" is cleared
		storeName(ShuoWanUtils.encryptAes(KEY, "游盒账号"), true);
		// A stored name that is the encrypted 游盒账号 is replaced by init with "".
		start();
		// The default here is null, so the assert fails if the key was removed: the name must be
		// written as an empty string.
		assertEquals("", ShuoWanUtils.getPrefString(app, CONFIG, "userName", null));

		// a name found in the saved accounts with an encrypted password is stored encrypted
		ShuoWanUtils.saveAccounts(Arrays.asList(new AccountInfo("alice", "", "c2VjcmV0", true)));
		// A plain name with encrypt false. Init finds it in the saved accounts, whose password is
		// flagged encrypted, and stores it again encrypted with the flag set.
		storeName("alice", false);
		start();
		assertTrue(ShuoWanUtils.getPrefFlag(app, CONFIG, "encrypt", false));
		assertEquals("alice", decrypt(ShuoWanUtils.getPrefString(app, CONFIG, "userName", "")));

		// login_type 1112 leaves everything as it is
		ShuoWanUtils.savePrefInt(app, CONFIG, "login_type", 1112);
		// This is the same plain name that was cleared above when encrypted; with login_type 1112,
		// init keeps it as stored.
		storeName("游盒账号", false);
		start();
		assertEquals("游盒账号", ShuoWanUtils.getPrefString(app, CONFIG, "userName", ""));

		// no stored name, no saved accounts, a device without an id: login_type 1112, no account asked for
		new File(ServerUrls.CONFIG_DIR, "info.dat").delete();
		// With info.dat gone and the preferences cleared, init has no name and no accounts, and
		// this test set no device id.
		app.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
		start();
		assertEquals(1112, ShuoWanUtils.getPrefInt(app, CONFIG, "login_type", 0));
		// Without a device id, no account is requested by IMEI.
		assertFalse(server.requests().contains("/Account/getAccountByImei"));
	}

	// ---------------- SDK update: version comparisons and failure ----------------

	@Test
	public void updateCheckComparesVersionCodes() throws Exception {
		int current = DeviceUtils.getAppVersionCode(app);
		String url = "http://download.platform.example/patch/patch.jar";

		// The callback strings read "ok msg data".
		offerUpdate(0, current + 1, url);
		assertEquals("true new version " + url, checkUpdate());
		offerUpdate(0, current, url);
		// For the same version the callback still runs, with false and an empty message, hence the
		// two spaces. Its data is a JSON object; replaceAll collapses it to "null" so the assert
		// does not depend on its fields.
		assertEquals("false  null", checkUpdate().replaceAll("\\{.*\\}", "null"));
		offerUpdate(2, current + 1, url);
		// With allowed 2 and a newer version there is no callback at all, so checkUpdate returns
		// null.
		assertNull(checkUpdate());
		// allowed 1: the version the player chose to ignore is not offered again, another one is
		ShuoWanUtils.savePrefInt(app, CONFIG, "ignore_version", current + 1);
		// With allowed 1 and a version equal to ignore_version, there is no callback.
		offerUpdate(1, current + 1, url);
		assertNull(checkUpdate());
		// With allowed 1 and a version above the ignored one, the update is offered again.
		offerUpdate(1, current + 2, url);
		assertEquals("true new version " + url, checkUpdate());
	}

	@Test
	public void liantiaoDeviceUpdatesOnlyToANewerUpdatePhpVersion() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With phone permissions granted and a line-1 number set, start checks update.php, using
		// the version of versions.update, instead of updateGame.php.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(tm).setLine1Number("13800000001");
		JSONObject update = server.data().getJSONObject("versions").getJSONObject("update");

		// The version equals the SDK's own version name, so nothing is downloaded, nothing
		// restarts and no progress bar is added.
		update.put("version", SDKVersion.VERSION_NAME());
		start();
		assertTrue(server.requests().contains("/web/sdk/update.php"));
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertNull(progressBar());
		// Login then goes on as it does without a device id: login_type is 1112.
		assertEquals(1112, ShuoWanUtils.getPrefInt(app, CONFIG, "login_type", 0));

		// compared part by part as numbers: 1.10.0 is newer than 1.3.0
		update.put("version", "1.10.0");
		start();
		assertRestart(waitForStarted());
		// The update.php download lands at the same patch path as in sdkUpdateFromTheStart.
		assertTrue(new File(app.getFilesDir(), "patch/patch.jar").exists());
	}

	@Test
	public void failedDownloadToastsAndRestarts() throws Exception {
		// The server has no file at missing.jar, so the download fails.
		offerUpdate(0, DeviceUtils.getAppVersionCode(app) + 1, "http://download.platform.example/patch/missing.jar");

		start();

		// A failed download restarts the game the same way a finished one does.
		assertRestart(waitForStarted());
		assertEquals("更新失败，正在重新启动", ShadowToast.getTextOfLatestToast());
		// No partial file is left at the patch path.
		assertFalse(new File(app.getFilesDir(), "patch/patch.jar").exists());
	}

	// ---------------- helpers ----------------

	/** Main-looper time for replies that change nothing visible. */
	private static void settle() throws InterruptedException {
		// About 300 ms of real time in 10 ms steps. Each idle runs whatever background threads
		// have posted to the main looper in the meantime, which a single idle right after the call
		// would miss.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The game's start; returns once the stand-in has served the update check and the event list. */
	private void start() throws InterruptedException {
		// Counted first so that only this start's requests are checked; several tests call start
		// more than once.
		int before = server.requests().size();
		ShuoWanSDK.defaultSDK().init(game, "1001", "2001", handler);
		waitFor("start requests", () -> {
			List<String> asked = server.requests().subList(before, server.requests().size());
			return asked.contains("/Event/getEvent")
					&& (asked.contains("/web/sdk/updateGame.php") || asked.contains("/web/sdk/update.php"));
		});
		// Replies such as the event dialogs reach the main looper after their requests are logged,
		// so settle runs the looper a while longer.
		settle();
	}

	private void offerUpdate(int allowed, int versionCode, String url) throws Exception {
		// Edits the server's reply data in place, and the next updateGame.php request serves it;
		// versionCode is a string in that reply.
		JSONObject offer = server.data().getJSONObject("versions").getJSONObject("updateGame");
		offer.put("allowed", allowed).put("versionCode", String.valueOf(versionCode)).put("url", url);
	}

	/** ApiClient.checkUpdate (VersionCheckTask) once: "success message data", or null when it does not call back. */
	private String checkUpdate() throws InterruptedException {
		List<String> result = new ArrayList<>();
		int before = server.requests().size();
		ApiClient.checkUpdate(app, (ok, msg, data) -> result.add(ok + " " + msg + " " + data));
		// Any new request counts, since checkUpdate makes a single request; settle then lets the
		// callback run, if there is one.
		waitFor("updateGame.php", () -> server.requests().size() > before);
		settle();
		// Only the first callback is returned; null means the check ended without calling back.
		return result.isEmpty() ? null : result.get(0);
	}

	private Intent waitForStarted() throws InterruptedException {
		// peek does not consume the start; getNextStartedActivity then takes it, so a later check
		// sees only newer starts.
		waitFor("an activity start", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertRestart(Intent intent) {
		assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
		// A restart is an SDKActivity start with extra a set to d and type2 set to restart; these
		// values are compared as they stand.
		assertEquals("d", intent.getStringExtra("a"));
		assertEquals("restart", intent.getStringExtra("type2"));
	}

	private void setDeviceId(String id) {
		// Reading the device id needs READ_PHONE_STATE, so the permission is granted together with
		// the id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	private void storeName(String name, boolean encrypt) {
		// Written through ShuoWanUtils so init reads them the same way; encrypt is set to match
		// whether name was passed as encrypted text.
		ShuoWanUtils.savePrefString(app, CONFIG, "userName", name);
		ShuoWanUtils.savePrefBoolean(app, CONFIG, "encrypt", encrypt);
	}

	private static String decrypt(String text) {
		return ShuoWanUtils.decryptAes(KEY, text);
	}

	private List<Integer> whats() {
		List<Integer> whats = new ArrayList<>();
		for (Message m : messages) {
			whats.add(m.what);
		}
		return whats;
	}

	private GradientProgressView progressBar() {
		// Checks only the direct children of the game's content view.
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof GradientProgressView) {
				return (GradientProgressView) content.getChildAt(i);
			}
		}
		return null;
	}

	private static List<EventDialog> shownEvents() {
		List<EventDialog> events = new ArrayList<>();
		// getShownDialogs also lists dialogs dismissed since they were shown, so isShowing keeps
		// only open ones. An EventDialog is expected as the first child of the dialog's content
		// view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View content = dialog.findViewById(android.R.id.content);
			if (dialog.isShowing() && content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof EventDialog) {
				events.add((EventDialog) ((ViewGroup) content).getChildAt(0));
			}
		}
		return events;
	}

	private static List<Integer> shownEventIds() {
		List<Integer> ids = new ArrayList<>();
		for (EventDialog event : shownEvents()) {
			ids.add(event.getId());
		}
		return ids;
	}

	private static EventDialog eventDialog(int id) {
		for (EventDialog event : shownEvents()) {
			if (event.getId() == id) {
				return event;
			}
		}
		// The failure message lists the ids that are showing, so it shows which events came up
		// instead.
		throw new AssertionError("no event dialog " + id + " in " + shownEventIds());
	}

	private static Dialog dialogOf(EventDialog event) {
		// Unlike shownEvents there is no isShowing check here, because tests look up dialogs they
		// have just dismissed in order to assert that they are closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View content = dialog.findViewById(android.R.id.content);
			if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) == event) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog");
	}

	private static void clickButton(EventDialog event) {
		View button = findButton(event);
		assertNotNull(button);
		button.performClick();
	}

	private static View findButton(View view) {
		// Searches depth-first, starting with the view itself, and returns the first Button found.
		// It returns null when the tree has no Button, which clickButton turns into an assertion
		// failure.
		if (view instanceof Button) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
