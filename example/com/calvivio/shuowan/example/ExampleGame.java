/*
 * An example host activity calls each SDK entry point through ShuoWanSDK.defaultSDK() and writes
 * every result to standard output with a "[game]" prefix. startSdk has to run before login and
 * pay, because init stores the app and game ids in SdkConfig. login and pay each start an SDK
 * screen and hand over a callback that the SDK calls later.
 */
package com.calvivio.shuowan.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.floatview.FloatView;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.yt.PaymentCallbackInfo;
import com.calvivio.shuowan.sdk.yt.PaymentErrorMsg;
import com.calvivio.shuowan.sdk.yt.PaymentListener;

/**
 * An example game: the game's part of each feature — init, login, floating button, pay — printing what each returned.
 */
public class ExampleGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty FrameLayout is enough content here, because the SDK screens open as separate
		// activities.
		setContentView(new FrameLayout(this));
	}

	static void print(String line) {
		System.out.println("[game] " + line);
	}

	/** Starts the SDK; its handler gets the splash (3), update progress (1, 2) and update errors (4). */
	void startSdk() {
		// Set before init so the listener is already in place when the SDK reports the init
		// result.
		ShuoWanSDK.defaultSDK().initListener = new ResultCallback() {
			@Override
			public void onResult(boolean success, String message, String data) {
				print("init: " + success + " " + message + " " + data);
			}
		};
		// The handler is bound to the main looper, so its messages are handled on the UI thread
		// whichever thread sends them.
		ShuoWanSDK.defaultSDK().init(this, "1001", "2001", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// getData() yields an empty Bundle when the message carries none, so the "text"
				// check needs no null test.
				print("init: handler message what=" + msg.what + (msg.what == 3 ? " (splash bitmap)" : "")
						+ (msg.getData().containsKey("text") ? " " + msg.getData().getString("text") : ""));
			}
		});
	}

	void login() {
		ShuoWanSDK.defaultSDK().login(this, new ResultCallback() {
			@Override
			public void onResult(boolean success, String message, String data) {
				print("login: " + success + " " + message + " user id " + data);
			}
		});
	}

	FloatView showFloatButton() {
		print("floating button shown");
		return new FloatView(this);
	}

	void pay(double price) {
		// The price is in yuan and the role and server ids are fixed. "example" is the attach
		// value, which ShuoWanSDK.pay puts in the intent's "o" extra.
		ShuoWanSDK.defaultSDK().pay(this, "role-1", "server-1", price, "60元宝", "60 gold for the example game", "example",
				new PaymentListener() {
					@Override
					public void paymentSuccess(PaymentCallbackInfo info) {
						print("pay: success " + info.money + " " + info.msg);
					}

					@Override
					public void paymentError(PaymentErrorMsg error) {
						print("pay: error code " + error.code + " " + error.msg + " " + error.money);
					}
				});
	}
}
