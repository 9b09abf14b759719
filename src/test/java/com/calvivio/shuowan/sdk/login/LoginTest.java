/*
 * Drives the login screen against a local PlatformServer stub reached through a proxy. setUp saves
 * two accounts whose passwords are encrypted with the SDK key. The helpers find views by their
 * position in the layout, so a change in child order breaks them. Each test records the game
 * callback as "ok,data" in results and waits with Waits for results from background requests.
 */
package com.calvivio.shuowan.sdk.login;

import static com.calvivio.shuowan.sdk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.callback.LogoutCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.User;
import com.calvivio.shuowan.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same key text the SDK decrypts with, so the saved passwords read back as pass111 and
	 * pass222.
	 */
	private final String key = new String(SdkConfig.aesKey);
	private final List<String> results = new ArrayList<>();
	private PlatformServer server;
	private SDKActivity screen;
	private AccountInputView account;
	private EditText password;

	@Before
	public void setUp() throws Exception {
		// Every test gets a fresh server whose port the SDK's requests are routed to; tearDown
		// stops it and removes the proxy.
		server = new PlatformServer().start();
		PlatformServer.setProxy(server.port());
		SdkConfig.user = new User();
		SdkConfig.isLogin = false;
		ShuoWanUtils.saveAccounts(Arrays.asList(
				new AccountInfo("player1", "13800000001", ShuoWanUtils.encryptAes(key, "pass111"), true),
				new AccountInfo("player2", "13800000002", ShuoWanUtils.encryptAes(key, "pass222"), true)));
	}

	@After
	public void tearDown() {
		server.stop();
		PlatformServer.clearProxy();
	}

	/** The game asks ShuoWanSDK to log in; SDKActivity shows the login screen. */
	private void openLogin() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback records outcomes in order; logout adds a second entry.
		ShuoWanSDK.defaultSDK().login(game, (ok, msg, data) -> results.add(ok + "," + data));
		// The login screen is built from the exact intent the game started, so its extras are the
		// ones the SDK set.
		screen = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		FrameLayout frame = (FrameLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Path is content, FrameLayout, LoginWindowView, panel. In the panel, child 1 is the
		// account field, 2 the password and 3 the login button.
		ViewGroup panel = (ViewGroup) ((LoginWindowView) frame.getChildAt(0)).getChildAt(0);
		account = (AccountInputView) panel.getChildAt(1);
		password = (EditText) panel.getChildAt(2);
	}

	private void pressLogin() {
		ViewGroup panel = (ViewGroup) password.getParent();
		panel.getChildAt(3).performClick();
	}

	private LinearLayout openPopup() {
		account.arrow.performClick();
		// 300 ms of looper time lets the arrow rotation and the popup opening finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The first child of the popup content holds one row per saved account.
		return (LinearLayout) ((ViewGroup) account.popup.getContentView()).getChildAt(0);
	}

	@Test
	public void secondSavedAccountFromThePopupLogsIn() throws Exception {
		openLogin();
		LinearLayout items = openPopup();
		assertEquals(2, items.getChildCount());
		assertEquals(180f, account.arrow.getRotation(), 0.1f);

		// Choosing the second row fills the name and the decrypted password.
		items.getChildAt(1).performClick();
		assertEquals("player2", account.getText());
		assertEquals("pass222", password.getText().toString());
		pressLogin();
		waitFor(() -> !results.isEmpty());

		// The data part of the callback is the user id returned by the stub for this user.
		assertEquals("true,10002", results.get(0));
		assertTrue(SdkConfig.isLogin);
		assertEquals("player2", SdkConfig.user.username);
		assertEquals("key10002", SdkConfig.user.loginKey);
		assertTrue(screen.isFinishing());
		assertEquals("player2", ShuoWanUtils.getUserName(context));
		assertEquals(1111, ShuoWanUtils.getPrefInt(context, "shuowan_config", "login_type", 0));
		assertEquals("13800000002", ShuoWanUtils.getPrefString(context, "shuowan_config", "login_phone", ""));
		assertTrue(ShuoWanUtils.loadUser(context) != null);
		List<AccountInfo> saved = ShuoWanUtils.loadAccounts();
		assertEquals(2, saved.size());
		// Still two saved accounts, with the one just used moved to the front.
		assertEquals("player2", saved.get(0).getName());
	}

	@Test
	public void popupListsPhonesInPhoneModeAndClosesOnChoice() {
		openLogin();
		// In phone mode the rows show phone numbers, and choosing one fills that account's phone
		// and password.
		account.setPhoneMode();
		LinearLayout items = openPopup();
		assertTrue(account.popup.isShowing());

		items.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The popup closes and the arrow turns back to 0 after the same 300 ms.
		assertFalse(account.popup.isShowing());
		assertEquals("13800000001", account.getText());
		assertEquals("pass111", password.getText().toString());
		assertEquals(0f, account.arrow.getRotation(), 0.1f);
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowAMessageAndStay() throws Exception {
		openLogin();
		account.setText("");
		pressLogin();
		// Both empty-field checks give a toast at once, without a server request.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		account.setText("player1");
		pressLogin();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		password.setText("wrong");
		pressLogin();
		// The wrong password is only rejected by the server, so the test waits for the toast from
		// the background call.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SdkConfig.isLogin);
		assertFalse(screen.isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void logoutClearsTheSessionAndTellsServerAndGame() throws Exception {
		openLogin();
		account.setText("player1");
		password.setText("pass111");
		pressLogin();
		waitFor(() -> SdkConfig.isLogin);
		// registered as VersionTool registers it when the game starts the SDK
		EventUtil.getInstance().removeAllCallback("event.key.logout");
		EventUtil.getInstance().addCallback("event.key.logout", new LogoutCallback(context));

		ShuoWanSDK.defaultSDK().logout();

		// These checks run right after logout returns, so the local state is cleared
		// synchronously.
		assertFalse(SdkConfig.isLogin);
		assertEquals("", SdkConfig.user.userId);
		assertNull(ShuoWanUtils.loadUser(context));
		// The first entry is the login. Logout then reports false with null data through the same
		// callback.
		assertEquals(Arrays.asList("true,10001", "false,null"), results);
		// The server call runs in the background, so the test waits for the stub to record it.
		waitFor(() -> server.requests().contains("/Account/logout"));
	}
}
