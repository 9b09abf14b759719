/*
 * A game-facing singleton that stores the ids and listeners the SDK screens read later and starts
 * SDKActivity for login and pay. The listeners live in fields shared by all callers, so each login
 * or pay call replaces the one from the previous call. init and logout raise events on EventUtil,
 * which reach only the callbacks registered at that moment.
 */
package com.calvivio.shuowan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.VersionTool;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.yt.PaymentListener;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

/**
 * 游戏接入SDK的入口：初始化、登录、支付、注销
 */
public final class ShuoWanSDK {

	private static ShuoWanSDK instance;

	/** 游戏的登录/注销结果监听：onResult(true, 消息, 用户ID) 为登录成功，onResult(false, ...) 为登录失败或已注销 */
	public ResultCallback loginListener;

	private ShuoWanSDK() {
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized ShuoWanSDK defaultSDK() {
		if (instance == null) {
			instance = new ShuoWanSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * @param activity 游戏主Activity
	 * @param appId 平台分配的应用ID
	 * @param gameId 平台分配的游戏ID
	 * @param handler 接收闪屏(what=3)、更新进度(what=1/2)等消息，可为null
	 */
	public void init(Activity activity, String appId, String gameId, Handler handler) {
		SdkConfig.appId = appId;
		SdkConfig.gameId = gameId;
		// The VersionTool is built with the handler and is not kept.
		new VersionTool(activity, handler);
		// Dispatched after the ids are set, so init callbacks can already read SdkConfig.appId and
		// gameId.
		EventUtil.getInstance().dispatch("event.key.init");
	}

	/** 打开登录界面 */
	public void login(Activity activity, ResultCallback listener) {
		loginListener = listener;
		// An intent with no extras makes SDKActivity show the login window.
		activity.startActivity(new Intent(activity, SDKActivity.class));
	}

	/**
	 * 打开充值中心
	 * @param price 金额（元）
	 */
	public void pay(Activity activity, String roleId, String serverId, double price, String productName,
			String productDesc, String attach, PaymentListener listener) {
		// Stored in a static field before the screen starts, and a second pay call overwrites the
		// first listener.
		SDKActivity.paymentListener = listener;
		Intent intent = new Intent(activity, SDKActivity.class);
		intent.putExtra("i", roleId);
		intent.putExtra("j", serverId);
		// Stored as a double, and SDKActivity chooses the charge view by the presence of this key.
		intent.putExtra("k", price);
		intent.putExtra("l", productName);
		intent.putExtra("m", productDesc);
		intent.putExtra("o", attach);
		activity.startActivity(intent);
	}

	/** 注销当前账号 */
	public void logout() {
		EventUtil.getInstance().dispatch("event.key.logout");
	}

	/** 游戏的初始化结果监听（在init之前设置）：初始化完成时 onResult(true, 消息, 游戏包名) */
	public ResultCallback initListener;
}
