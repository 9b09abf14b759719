/*
 * Checks GameOnlineUtil's reporting schedule and its reports. The first test runs OnlineTimeTicker
 * on the test thread, with post and timeCountForShouYouBao overridden to record calls and to move
 * lastTickMillis back instead of waiting. The second test sends real reports to a local
 * PlatformServer while logged in and again after a logout.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import static com.calvivio.shuowan.sdk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameOnlineUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void onlineEveryTenMinutesPlayTimeEveryFive() {
		final List<String> reports = new ArrayList<>();
		// These overrides only record calls, so no request is made and the order of reports can be
		// compared.
		GameOnlineUtil util = new GameOnlineUtil(context) {
			@Override
			void post() {
				reports.add("online");
			}

			@Override
			void timeCountForShouYouBao() {
				reports.add("play");
				// After the sixth report stop() ends the ticker's run, so the test returns.
				if (reports.size() < 6) {
					lastTickMillis -= 300000L; // the next tick comes five minutes later
				} else {
					stop();
				}
			}
		};
		util.running = true;
		util.foreground = true;
		// Set five minutes back so that a play tick is due as soon as run starts.
		util.lastTickMillis = System.currentTimeMillis() - 300000L;

		new OnlineTimeTicker(util).run();

		// A play report comes every five minutes and an online report every second tick, that is,
		// every ten minutes.
		assertEquals(Arrays.asList("play", "online", "play", "play", "online", "play"), reports);
		// stop() leaves tickerRunning false once run has returned.
		assertFalse(util.tickerRunning);
	}

	@Test
	public void reportsReachTheServerAndALoggedOutUserStopsCounting() throws Exception {
		PlatformServer server = new PlatformServer().start();
		PlatformServer.setProxy(server.port());
		try {
			final List<String> replies = new ArrayList<>();
			// The login reply's data is JSON; its userid and login_key are copied into
			// SdkConfig.user, which the reports use.
			ApiClient.login(context, "player1", "pass111", (success, message, data) -> replies.add(data));
			waitFor(() -> replies.size() == 1);
			JSONObject login = new JSONObject(replies.get(0));
			SdkConfig.user.userId = login.getString("userid");
			SdkConfig.user.loginKey = login.getString("login_key");

			GameOnlineUtil util = new GameOnlineUtil(context);
			util.running = true;
			util.timeCountForShouYouBao();
			util.post();
			waitFor(() -> server.requests().containsAll(Arrays.asList("/web/tongji/timecount.php", "/web/tongji/gameonline.php")));
			// Gives the replies time to be handled; running must still be true for a logged-in
			// user.
			Thread.sleep(300);
			assertTrue(util.running);

			ApiClient.logout(context, (success, message, data) -> replies.add(message));
			waitFor(() -> replies.size() == 2);
			// After logout, the same online report ends the counting, and running turns false.
			util.post();
			waitFor(() -> !util.running);
			util.resume();
			// Calling resume after that leaves paused set.
			assertTrue(util.paused);
		} finally {
			server.stop();
			PlatformServer.clearProxy();
		}
	}
}
