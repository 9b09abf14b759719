/*
 * Opens SDKActivity with the extra "h" set to a page address and takes the SWebView out of its
 * content frame. It then drives the view's WebViewClient, WebChromeClient and "client" JavaScript
 * interface through Robolectric shadows, checking what the activity loads, shows, starts or
 * finishes. Every call on the clients is made by hand, so no page is really fetched.
 */
package com.calvivio.shuowan.sdk.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.view.DialogActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SDKActivity with "h" -> SWebView, its progress dialog, JS alert and the "client" bridge. */
@RunWith(RobolectricTestRunner.class)
public class SWebViewTest {

	/**
	 * Links on host portal.example stay in the view; links to any other host go out to another
	 * activity.
	 */
	private static final String PAGE = "http://portal.example/sdkfloat.php?a=index";

	/**
	 * Replaced by each open call, so the finishing checks always refer to the latest screen.
	 */
	private SDKActivity activity;

	/**
	 * Builds, creates and resumes the activity, then takes the SWebView as the first child of the
	 * content view's first child; a change to that nesting breaks every test here.
	 */
	private SWebView open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKActivity.class);
		intent.putExtra("h", url);
		activity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
		FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (SWebView) frame.getChildAt(0);
	}

	/**
	 * The object registered for window.client, read back from the WebView shadow.
	 */
	private static JavaScriptCallBack client(SWebView page) {
		return (JavaScriptCallBack) shadowOf(page.wv).getJavascriptInterface("client");
	}

	@Test
	public void pageLoadsWithProgressAlertLinksAndBack() {
		SWebView page = open(PAGE);
		WebView wv = page.wv;
		assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());

		// the progress dialog shows while the page loads and closes when it has loaded or failed
		shadowOf(wv).getWebViewClient().onPageStarted(wv, PAGE, null);
		assertTrue(page.dialog.isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
		assertFalse(page.dialog.isShowing());
		shadowOf(wv).getWebViewClient().onPageStarted(wv, PAGE, null);
		// A failed load must close the dialog too, or a host that is down would leave it showing.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "down", PAGE);
		assertFalse(page.dialog.isShowing());

		// links with http open in the same view on the page's own host, other sites outside it
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://portal.example/next"));
		assertEquals("http://portal.example/next", shadowOf(wv).getLastLoadedUrl());
		// True here means the view handled the link by starting an activity with that address, so
		// the last loaded URL is still the portal one.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://other.example/page"));
		assertEquals("http://portal.example/next", shadowOf(wv).getLastLoadedUrl());
		assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

		// a JS alert shows its message in the SDK's dialog; confirm closes it and confirms the alert
		List<JsResult> confirmed = new ArrayList<>();
		// An anonymous JsResult whose listener collects every confirm, so the test can count them.
		JsResult result = new JsResult(confirmed::add) {
		};
		assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, PAGE, "领取成功", result));
		Dialog alert = ShadowDialog.getLatestDialog();
		// The alert's content is a DialogActionBar whose first child is the message TextView.
		DialogActionBar bar = (DialogActionBar) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("领取成功", ((TextView) bar.getChildAt(0)).getText().toString());
		clickConfirm(bar);
		assertFalse(alert.isShowing());
		assertEquals(1, confirmed.size());

		// the back key goes back in the page, and closes the screen when there is nothing to go back to
		shadowOf(wv).setCanGoBack(true);
		// With canGoBack true, back steps one page back and the screen stays open.
		activity.onBackPressed();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		// Back from the page bridge with no history left finishes the activity.
		client(page).back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAddressClosesTheScreen() {
		// An empty address leaves nothing to show, so the activity finishes at once.
		open("");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getGiftCopiesTheCodeAndOnLogoutLogsOut() {
		JavaScriptCallBack client = client(open(PAGE));
		// false copies the code and keeps the screen open; true copies it and closes the screen.
		client.getGift(false, "ABC123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，请尽快使用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		client.getGift(true, "XYZ789");
		assertTrue(activity.isFinishing());

		List<String> events = new ArrayList<>();
		// EventUtil is a shared singleton, so other logout listeners are cleared before and after
		// the check to keep the count at exactly this one.
		EventUtil.getInstance().removeAllCallback("event.key.logout");
		EventUtil.getInstance().addCallback("event.key.logout", args -> events.add("logout"));
		// A fresh screen, because getGift(true, ..) finished the one before.
		client = client(open(PAGE));
		client.onLogout();
		EventUtil.getInstance().removeAllCallback("event.key.logout");
		assertEquals(1, events.size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fastDownloadOpensTheDownloadOrTheClientApp() {
		JavaScriptCallBack client = client(open(PAGE));

		// client app missing: the download address opens in the browser
		client.fastDownload("http://download.platform.example/app.apk", new String[] { "7", "com.game", "http://g" });
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.platform.example/app.apk", view.getDataString());

		// Installing com.calvivio.shuowan is what makes fastDownload start the client app instead
		// of the browser.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.calvivio.shuowan";
		shadowOf(activity.getPackageManager()).installPackage(app);

		// installed, fewer than five values: nothing starts
		client.fastDownload("", new String[] { "7", "com.game", "http://g" });
		assertEquals("参数不完整", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// installed, five values: its WelcomeActivity with id, pkg, url, from and the values after the third
		client.fastDownload("", new String[] { "7", "com.game", "http://g", "x1", "x2" });
		Intent welcome = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.calvivio.shuowan.activities.WelcomeActivity", welcome.getComponent().getClassName());
		assertEquals("7", welcome.getStringExtra("id"));
		assertEquals("com.game", welcome.getStringExtra("pkg"));
		assertEquals("http://g", welcome.getStringExtra("url"));
		assertEquals(1, welcome.getIntExtra("from", 0));
		assertArrayEquals(new String[] { "x1", "x2" }, welcome.getStringArrayExtra("extra"));
	}

	/**
	 * Clicks the second child of every ViewGroup child of the bar, taking it as confirm; the
	 * message TextView is skipped because it is not a ViewGroup.
	 */
	private static void clickConfirm(ViewGroup bar) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (child instanceof ViewGroup) {
				ViewGroup buttons = (ViewGroup) child;
				buttons.getChildAt(1).performClick();
			}
		}
	}
}
