/*
 * Process-wide static state shared by login, payment and the float button; tests overwrite it
 * directly.
 */
package com.calvivio.shuowan.sdk.yt;

/**
 * SDK运行时配置：游戏、渠道、登录用户与支付参数
 */
public final class SdkConfig {

	public static String appId = "";
	public static String gameId = "";
	public static String agentId = "";
	public static String tuiAgentMeta = "";
	public static String memKey = "";
	/**
	 * Used as text by LoginTest to encrypt saved passwords; getBytes uses the platform charset.
	 */
	public static byte[] aesKey = "shuowan_sdk_key!".getBytes();

	/** 说玩币余额 */
	public static int ptbBalance;
	/** 1元兑换的说玩币数 */
	public static int exchangeRate = 10;

	/**
	 * Login sets this together with user; logout clears both.
	 */
	public static boolean isLogin;
	public static User user = new User();
	public static DeviceInfo deviceInfo = new DeviceInfo();

	private SdkConfig() {
	}
}
