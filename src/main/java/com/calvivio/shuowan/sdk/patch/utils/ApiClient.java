/*
 * Every public call builds a form map from params() plus its own fields, and request() posts it on
 * a new thread. A failed post is retried once after switching servers. deliver() parses the JSON
 * reply and posts onResult to the main thread; a null callback means the reply is ignored. init
 * must run first so that params() carries the device imei. checkUpdate and fetchConfig go through
 * their own tasks instead.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvivio.shuowan.sdk.yt.DeviceInfo;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 平台接口（ApiUrls）的请求。参数以表单 POST，回复为 {"code":1,"msg":"..","data":...}，
 * code 为 1 表示成功；data 为对象或数组时以 JSON 文本交给回调。
 * 回调 ResultCallback.onResult(success, msg, data) 在主线程执行。
 * 网络失败时换另一台服务器再试一次，仍失败则回到默认服务器。
 */
public final class ApiClient {

	/**
	 * Message reported when both attempts return no reply.
	 */
	static final String NETWORK_ERROR = "网络连接错误，请检查当前网络状态！";

	private ApiClient() {
	}

	/** 填写设备信息 */
	public static void init(Context context) {
		DeviceInfo info = SdkConfig.deviceInfo;
		try {
			// A RuntimeException from DeviceUtils and a null id both leave imei as an empty
			// string, never null.
			info.imei = notNull(DeviceUtils.getDeviceId(context));
		} catch (RuntimeException e) {
			info.imei = "";
		}
		// The ANDROID_ID kept here is the fallback that ShuoWanUtils.getDeviceNum uses when imei
		// is empty.
		info.id = notNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** 按设备取账号，data 为用户名 */
	public static void autoLogin(Context context, ResultCallback callback) {
		request(ApiUrls::getAccountByImeiUrl, params(), callback);
	}

	/** 检查SDK更新：联调设备走 check_liantiao；有新版本时 data 为补丁地址 */
	public static void checkUpdate(Context context, final ResultCallback callback) {
		// A device with a readable phone number skips the version check entirely. It gets success
		// with message "check_liantiao" and no data.
		if (!TextUtils.isEmpty(ShuoWanUtils.getPhoneNumber(context))) {
			callback.onResult(true, "check_liantiao", null);
			return;
		}
		new VersionCheckTask(context, new ResultCallback() {
			@Override
			public void onResult(boolean success, String message, String data) {
				if (success) {
					try {
						// On success the JSON data is reduced to its "url" field. Unparsable data
						// or a missing field turns the result into a failure.
						data = new JSONObject(data).getString("url");
					} catch (JSONException e) {
						success = false;
						message = "check update error";
						data = null;
					}
				}
				callback.onResult(success, message, data);
			}
		}).execute();
	}

	/** 活动列表，data 为数组 */
	public static void fetchEvents(Context context, ResultCallback callback) {
		request(ApiUrls::getEventUrl, params(), callback);
	}

	/** 支付方式，data 为数组 */
	public static void getPayWays(Context context, ResultCallback callback) {
		request(ApiUrls::getPayWayUrl, params(), callback);
	}

	/** 优惠券，data 为数组 */
	public static void getCoupons(Context context, ResultCallback callback) {
		request(ApiUrls::getCouponUrl, params(), callback);
	}

	/** 代金券，data 为数组 */
	public static void getVouchers(Context context, ResultCallback callback) {
		request(ApiUrls::getVoucherUrl, params(), callback);
	}

	/** 加载说玩币余额（ConfigLoadTask），data 为余额 */
	public static void fetchConfig(Context context, final ResultCallback callback) {
		ConfigManager.appContext = context;
		new ConfigLoadTask(new SuccessCallback() {
			@Override
			public void onResult(boolean success) {
				// The balance is read from SdkConfig after the task ends, with an empty message,
				// whether success is true or false.
				callback.onResult(success, "", String.valueOf(SdkConfig.ptbBalance));
			}
		}).execute();
	}

	/** 下单，data 为 {"orderid","paytime"} */
	public static void createOrder(Context context, String payType, double price, String roleid, String serverid, String productname,
			String couponId, String voucherId, String voucherDueId, String attach, ResultCallback callback) {
		// createOrder and createAliOrder send identical parameters and differ only in the
		// endpoint.
		request(ApiUrls::payUrl, orderParams(payType, price, roleid, serverid, productname, couponId, voucherId, voucherDueId, attach), callback);
	}

	/** 支付宝扫码下单，data 为 {"orderid","paytime","qrcode"} */
	public static void createAliOrder(Context context, String payType, double price, String roleid, String serverid, String productname,
			String couponId, String voucherId, String voucherDueId, String attach, ResultCallback callback) {
		request(ApiUrls::alipayQrcodePrecreateUrl, orderParams(payType, price, roleid, serverid, productname, couponId, voucherId, voucherDueId, attach), callback);
	}

	/** 银联下单，data 为 tn */
	public static void createUnionOrder(Context context, String orderid, String mhtOrderTime, String mhtOrderAmt, ResultCallback callback) {
		Map<String, String> params = params();
		params.put("orderid", orderid);
		params.put("time", mhtOrderTime);
		params.put("amount", mhtOrderAmt);
		// The amount and time are sent as the caller's strings, without reformatting.
		request(ApiUrls::appConsumeUrl, params, callback);
	}

	/** 查询订单：已支付时 success 且 data 为 "sucess" */
	public static void queryOrder(Context context, String orderid, ResultCallback callback) {
		request(ApiUrls::queryOrderUrl, orderIdParams(orderid), callback);
	}

	/** 查询支付宝订单，回复同 queryOrder */
	public static void queryAliOrder(Context context, String orderid, ResultCallback callback) {
		request(ApiUrls::alipayQueryUrl, orderIdParams(orderid), callback);
	}

	/** 查询银联订单，回复同 queryOrder */
	public static void queryUnionOrder(Context context, String orderid, String mhtOrderTime, String tn, String mhtOrderAmt, ResultCallback callback) {
		Map<String, String> params = orderIdParams(orderid);
		params.put("time", mhtOrderTime);
		params.put("tn", tn);
		params.put("amount", mhtOrderAmt);
		request(ApiUrls::ylzfQueryUrl, params, callback);
	}

	public static void cancelOrder(Context context, String orderid) {
		// With a null callback the cancel is fire-and-forget: the reply is fetched but never
		// parsed.
		request(ApiUrls::orderCancelUrl, orderIdParams(orderid), null);
	}

	public static void cancelUnionOrder(Context context, String orderid, String mhtOrderTime, String tn) {
		Map<String, String> params = orderIdParams(orderid);
		params.put("time", mhtOrderTime);
		params.put("tn", tn);
		request(ApiUrls::orderCancelUrl, params, null);
	}

	/** 账号登录，data 为 {"username","userid","account","login_key","phone"} */
	public static void login(Context context, String user, String password, ResultCallback callback) {
		Map<String, String> params = params();
		params.put("user", user);
		params.put("password", password);
		request(ApiUrls::loginUrl, params, callback);
	}

	public static void logout(Context context, ResultCallback callback) {
		request(ApiUrls::logoutUrl, params(), callback);
	}

	/** 领取活动优惠券 */
	public static void receiveCoupon(Context context, int id, ResultCallback callback) {
		Map<String, String> params = params();
		params.put("id", String.valueOf(id));
		request(ApiUrls::receiveCouponUrl, params, callback);
	}

	/** 每个请求都带的参数：游戏、渠道、设备与登录用户 */
	private static Map<String, String> params() {
		// A LinkedHashMap keeps insertion order, so the body always starts with appid, gameid,
		// agent and imei, followed by the call's own fields.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("appid", SdkConfig.appId);
		params.put("gameid", SdkConfig.gameId);
		params.put("agent", SdkConfig.agentId);
		params.put("imei", SdkConfig.deviceInfo.imei);
		// Without a user, the three login fields are left out entirely rather than sent empty.
		if (SdkConfig.user != null) {
			params.put("username", SdkConfig.user.username);
			params.put("userid", SdkConfig.user.userId);
			params.put("login_key", SdkConfig.user.loginKey);
		}
		return params;
	}

	private static Map<String, String> orderIdParams(String orderid) {
		Map<String, String> params = params();
		params.put("orderid", orderid);
		return params;
	}

	private static Map<String, String> orderParams(String payType, double price, String roleid, String serverid, String productname,
			String couponId, String voucherId, String voucherDueId, String attach) {
		Map<String, String> params = params();
		params.put("paytype", payType);
		// String.valueOf(double) always writes a decimal point, so a price of 6 is sent as "6.0".
		params.put("price", String.valueOf(price));
		params.put("roleid", roleid);
		params.put("serverid", serverid);
		params.put("productname", productname);
		params.put("coupon_id", couponId);
		params.put("voucher_id", voucherId);
		params.put("voucher_due_id", voucherDueId);
		params.put("attach", attach);
		return params;
	}

	/**
	 * url is a Supplier so it is read again after toggleBaseUrl switches servers; a plain string
	 * would retry the same host.
	 */
	private static void request(final Supplier<String> url, final Map<String, String> params, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body is encoded once, so both attempts send identical bytes.
				String body = form(params);
				String reply = post(url.get(), body);
				if (reply == null) {
					// Trace: the first post returns null on a timeout or a non-200 reply, so the
					// base switches and the post repeats. If that also returns null, the default
					// base is restored. If the retry succeeds, the switched base stays in use for
					// later requests.
					ApiUrls.toggleBaseUrl();
					reply = post(url.get(), body);
					if (reply == null) {
						ApiUrls.resetBaseUrl();
					}
				}
				if (callback != null) {
					deliver(reply, callback);
				}
			}
		}).start();
	}

	private static void deliver(String reply, final ResultCallback callback) {
		boolean success = false;
		String message = NETWORK_ERROR;
		String data = null;
		if (reply != null) {
			try {
				JSONObject json = new JSONObject(reply);
				// Only a code of exactly 1 counts as success; a missing code reads as 0 and fails.
				success = json.optInt("code") == 1;
				message = json.optString("msg");
				Object value = json.opt("data");
				// Objects and arrays become JSON text, and numbers and booleans become their
				// string form, so 12.5 becomes "12.5". An absent or JSON null data gives null.
				data = value == null || value == JSONObject.NULL ? null : value.toString();
			} catch (Exception e) {
				// Any parse failure keeps success false and replaces the server message with a
				// parse-error text.
				message = "数据解析错误";
			}
		}
		final boolean ok = success;
		final String msg = message;
		final String result = data;
		// The callback always runs on the main thread, for failures as well as successes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(ok, msg, result);
			}
		});
	}

	/** 同步 POST，返回回复文本；网络错误或非 200 时返回 null */
	static String post(String url, String body) {
		// Blocking call, so it must run off the main thread, as request() and ServerCheckTask do.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// A non-200 status and an IOException both give null, and callers treat them the same.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only values are URL-encoded and keys are written as they are, which works because
			// every key here is a fixed ASCII name.
			sb.append(entry.getKey()).append('=').append(StringUtils.urlEncode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
