/*
 * One activity hosts every SDK screen inside a single FrameLayout and picks the view from the
 * starting intent's extras in a fixed order: restart first, then a web page, then the charge view,
 * else the login window. A back press goes to the web view if there is one, otherwise to an
 * "event.key.back" callback if registered, otherwise to the default. Activity results are re-sent
 * through EventUtil to any registered callbacks.
 */
package com.calvivio.shuowan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.login.LoginWindowView;
import com.calvivio.shuowan.sdk.pay.ChargeView;
import com.calvivio.shuowan.sdk.web.SWebView;
import com.calvivio.shuowan.sdk.yt.PaymentListener;

/**
 * SDK所有界面共用的Activity：内容为一个FrameLayout，按Intent选择界面。
 * "h"：网页（地址为空则关闭）；type2=restart：重启游戏；支付参数（k）：充值中心；其余：登录。
 */
public class SDKActivity extends Activity {

	/** 游戏的支付结果监听 */
	public static PaymentListener paymentListener;

	private FrameLayout frame;
	private SWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frame = new FrameLayout(this);
		setContentView(frame);

		Intent intent = getIntent();
		// The restart check comes first, so a restart intent never builds a view even if it also
		// carries other extras.
		if ("restart".equals(intent.getStringExtra("type2"))) {
			restart();
		} else if (intent.hasExtra("h")) {
			webView = new SWebView(this);
			if (intent.getBooleanExtra("hide_title", false)) {
				webView.hideTitleBar(true);
			}
			frame.addView(webView);
		} else if (intent.hasExtra("k")) {
			frame.addView(new ChargeView(this));
		} else {
			frame.addView(new LoginWindowView(this));
		}
	}

	/** 补丁更新后重新启动游戏 */
	private void restart() {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			// NEW_TASK with CLEAR_TASK replaces the existing task, so the game starts fresh
			// instead of on top of old activities.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(launch);
		}
		// Finishes even when the package has no launch intent and nothing was started.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webView != null) {
			// When pressBack returns false, the activity closes.
			if (!webView.pressBack()) {
				finish();
			}
		} else if (EventUtil.getInstance().hasCallback("event.key.back")) {
			EventUtil.getInstance().dispatch("event.key.back");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Callbacks receive the arguments in this order: requestCode, resultCode, data.
		EventUtil.getInstance().dispatch("event.key.activity_result", requestCode, resultCode, data);
	}

	/** 正在进行的银联支付：订单号、下单时间、流水号 tn、金额（分） */
	private String[] unionInfo;

	/** 银联支付插件启动前记下订单信息，支付结果经 onActivityResult 返回 */
	public void setUnionInfo(String orderId, String orderTime, String tn, String amount) {
		unionInfo = new String[] { orderId, orderTime, tn, amount };
	}
}
