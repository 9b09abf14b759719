/*
 * Static helpers for preferences, pixel sizes, views and drawables, AES and RSA, the saved account
 * file, manifest meta-data, the login session and payment requests. They share state through
 * SdkConfig (user, device info, ids and AES key) and through the "shuowan_config" and
 * "shuowan_event" preference files. A session saved under "login_session" is read by loadUser and
 * removed by deleteUser. The crypto, file, meta-data and parsing helpers catch their own
 * exceptions and return null, an empty value or false instead.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Proxy;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.floatview.LoginSession;
import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.net.HttpRequest;
import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;
import com.calvivio.shuowan.sdk.yt.DeviceInfo;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.User;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK公共工具：偏好存储、尺寸、控件与图形、加解密、本机账号
 */
public final class ShuoWanUtils {

	private ShuoWanUtils() {
	}

	// ---------------- 偏好存储 ----------------

	private static SharedPreferences prefs(Context context, String file) {
		// Every call looks the file up by name in private mode; all helpers with the same file
		// name share one store.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void savePrefInt(Context context, String file, String key, int value) {
		// commit() writes synchronously and blocks the caller, so the value is on disk when the
		// method returns.
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void savePrefString(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static void savePrefBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static int getPrefInt(Context context, String file, String key, int def) {
		return prefs(context, file).getInt(key, def);
	}

	public static String getPrefString(Context context, String file, String key, String def) {
		return prefs(context, file).getString(key, def);
	}

	public static boolean getPrefFlag(Context context, String file, String key, boolean def) {
		return prefs(context, file).getBoolean(key, def);
	}

	/** 清除已保存的登录会话 */
	public static void deleteUser(Context context) {
		// Only the session key is removed; the saved userName and the account file stay.
		prefs(context, "shuowan_config").edit().remove("login_session").commit();
	}

	// ---------------- 尺寸与屏幕 ----------------

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** 以720px宽的设计稿为基准换算为当前屏幕像素 */
	public static int dpToScreenPx(Context context, int px) {
		// Multiplying before dividing keeps precision. On a 1080x2340 screen the dialog width is
		// 1080, so 100 becomes 150.
		return px * getDialogWidth(context) / 720;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 对话框宽度：屏幕较短的一边 */
	public static int getDialogWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taking the shorter side gives the same value in both orientations.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isPortrait(Context context) {
		// Any orientation other than landscape, including undefined, counts as portrait.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void showToast(Context context, String text) {
		// Must be called from a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 宿主SDK的事件总线是否可用 */
	public static boolean isSdkAvailable() {
		try {
			// Class.forName also runs the class's static initialization when the class is found.
			Class.forName("com.calvivio.shuowan.sdk.base.utils.EventUtil");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	// ---------------- 控件与图形 ----------------

	/** 四角可分别设置圆角的边框背景 */
	public static Drawable createBorderDrawable(int borderWidth, int borderColor, int fillColor, int topLeftRadius, int topRightRadius,
			int bottomLeftRadius, int bottomRightRadius, int width, int height) {
		// The arguments are passed in QuadRoundDrawable's own order, which differs from this
		// method's order.
		return new QuadRoundDrawable(borderColor, width, height, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, fillColor, borderWidth);
	}

	public static Drawable createButtonDrawable(int radius, int color, int width, int height) {
		// The border colour equals the fill and the border width is 0, which gives a plain rounded
		// fill.
		return new RoundedBorderDrawable(color, width, height, radius, color, 0);
	}

	/** 带标题栏色的圆角背景 */
	public static Drawable createHeaderBarDrawable(Context context, int color) {
		return new HeaderBarDrawable(context, color);
	}

	/** 输入框背景：灰色边框、白色底、圆角 */
	public static Drawable createCornerDrawable(int borderWidth, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFFFFFFFF);
		drawable.setStroke(borderWidth, 0xFFBCBCBC);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static Drawable createSolidDrawable(int color) {
		return new ColorDrawable(color);
	}

	/** 圆角按钮，按下时换成pressedColor */
	public static Button createButton(Context context, String text, int color, int pressedColor, int width, int height) {
		Button button = new Button(context);
		button.setText(text);
		button.setPadding(0, 0, 0, 0);
		StateListDrawable background = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry, and the empty state set matches everything. The corner radius is height/8, so a
		// 96px button gets 12.
		background.addState(new int[] { android.R.attr.state_pressed },
				createButtonDrawable(height / 8, pressedColor, width, height));
		background.addState(new int[] {}, createButtonDrawable(height / 8, color, width, height));
		button.setBackgroundDrawable(background);
		return button;
	}

	public static TextView createTextView(Context context, String text, float textSize, int color, boolean bold) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(textSize);
		view.setTextColor(color);
		// Fake bold thickens the strokes without needing a bold typeface.
		view.getPaint().setFakeBoldText(bold);
		return view;
	}

	public static ShuoWanProgressDialog showProgressDialog(Context context) {
		ShuoWanProgressDialog dialog = new ShuoWanProgressDialog(context);
		dialog.show();
		return dialog;
	}

	// ---------------- 加解密 ----------------

	public static String encryptAes(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must be 16, 24 or 32 bytes long for AES; any other length
			// makes init throw and the method return "".
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64Util.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			// Encrypting any input yields non-empty output, so "" always means failure here.
			return "";
		}
	}

	public static String decryptAes(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64Util.decode(data)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A failed decryption and a ciphertext of the empty string both return "".
			return "";
		}
	}

	// ---------------- 本机账号与渠道 ----------------

	private static File accountFile() {
		return new File(ServerUrls.CONFIG_DIR, "info.dat");
	}

	/** 读取本机保存的账号列表（JSON数组）；文件不存在或无法解析时返回空列表 */
	public static List<AccountInfo> loadAccounts() {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		String text = FileUtil.readFile(accountFile().getPath());
		// A missing, unreadable or blank file yields an empty list.
		if (text == null || text.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				// A bad entry ends the loop there, but accounts parsed before it are still
				// returned.
				list.add(AccountInfo.parse(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void saveAccounts(List<AccountInfo> accounts) {
		JSONArray array = new JSONArray();
		try {
			for (AccountInfo account : accounts) {
				// If toJson throws, the remaining accounts are dropped, but the ones already added
				// are still written.
				array.put(account.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The config directory is created first, and append=false replaces the whole file.
		accountFile().getParentFile().mkdirs();
		FileUtil.writeFile(array.toString(), accountFile().getPath(), false);
	}

	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns null when there is no telephony service or no number, or when the lookup
			// throws, for example without phone permission.
			return tm == null ? null : tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null || meta.get(name) == null) {
				return "";
			}
			// Non-string values such as an integer entry become text, so 1001 becomes "1001".
			// Missing keys and lookup failures both give "".
			return String.valueOf(meta.get(name));
		} catch (Exception e) {
			return "";
		}
	}

	/** 游戏清单中的渠道号 */
	public static String getGameChannel(Context context) {
		return getMetaData(context, "SHUOWAN_CHANNEL");
	}

	/** 游戏清单中的推广代理标识 */
	public static String getTuiAgentMeta(Context context) {
		return getMetaData(context, "SHUOWAN_TUI_AGENT");
	}

	// ---------------- 活动弹窗 ----------------

	/** 该活动（状态1：每个id只弹一次）是否已经弹过 */
	public static boolean hasShownEvent(Context context, int id) {
		// Flags are stored in "shuowan_event" under "event_" plus the id, so id 7 uses event_7.
		return getPrefFlag(context, "shuowan_event", "event_" + id, false);
	}

	public static void saveShownEvent(Context context, int id) {
		savePrefBoolean(context, "shuowan_event", "event_" + id, true);
	}

	/** 领取代金券后查看代金券的页面地址；未登录时返回null */
	public static String buildVoucherUrl(Context context) {
		User user = SdkConfig.user;
		if (user == null || TextUtils.isEmpty(user.userId)) {
			return null;
		}
		// Each value below is URL-encoded before it is appended, so spaces or & in a name cannot
		// break the query.
		StringBuilder url = new StringBuilder("http://portal.example/sdkfloat.php?m=&c=Index&a=voucher");
		url.append("&appid=").append(StringUtils.urlEncode(SdkConfig.appId));
		url.append("&gameid=").append(StringUtils.urlEncode(SdkConfig.gameId));
		url.append("&agent_game=").append(StringUtils.urlEncode(SdkConfig.agentId));
		url.append("&username=").append(StringUtils.urlEncode(user.username));
		url.append("&id=").append(StringUtils.urlEncode(user.userId));
		url.append("&login_key=").append(StringUtils.urlEncode(user.loginKey));
		return url.toString();
	}

	// ---------------- 网络 ----------------

	/** 说玩币等接口使用的HttpClient：设备代理（Proxy）与超时 */
	public static HttpClient createClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		// This bounds the wait for a free pooled connection, separately from the two socket
		// timeouts above.
		ConnManagerParams.setTimeout(params, 10000);
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// The system proxy is used only when both a host and a positive port are set.
		if (!TextUtils.isEmpty(host) && port > 0) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
		// 连接池：未读完的回复占着连接时，重试仍能拿到新连接
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		// At most four connections per host at once; further requests wait up to the 10000 ms pool
		// timeout.
		manager.setDefaultMaxPerRoute(4);
		return new DefaultHttpClient(manager, params);
	}

	/** 请求体编码：UTF-8 文本的 Base64 */
	public static String encodeString(String text) {
		// Null in gives null out, not an encoded empty string.
		if (text == null) {
			return null;
		}
		return Base64Util.encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/** encodeString 的逆运算；不是 Base64 的文本原样返回 */
	public static String decodeString(String text) {
		byte[] data = Base64Util.decode(text);
		if (data == null) {
			// Text that does not decode is returned unchanged, so plain text passes through.
			return text;
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	// ---------------- 登录用户（登录与浮标） ----------------

	/** 登录成功时保存的会话；没有时返回null */
	public static LoginSession loadUser(Context context) {
		String text = getPrefString(context, "shuowan_config", "login_session", "");
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return LoginSession.parse(new JSONObject(text));
		} catch (JSONException e) {
			// A malformed session is treated the same as having no session.
			return null;
		}
	}

	/** 上次登录的账号（保存时加密的先解密） */
	public static String getUserName(Context context) {
		String userName = getPrefString(context, "shuowan_config", "userName", "");
		if (getPrefFlag(context, "shuowan_config", "encrypt", false) && !TextUtils.isEmpty(userName)) {
			// Decryption runs only when the "encrypt" flag is set and the stored name is
			// non-empty. The key is SdkConfig.aesKey turned into text, and a failed decryption
			// yields "".
			userName = decryptAes(new String(SdkConfig.aesKey), userName);
		}
		return userName;
	}

	/** 设备号：设备信息中的IMEI，没有时用ANDROID_ID（ApiClient.init） */
	public static String getDeviceNum(Context context) {
		DeviceInfo info = SdkConfig.deviceInfo;
		// An empty imei falls back to the ANDROID_ID stored by ApiClient.init.
		return TextUtils.isEmpty(info.imei) ? info.id : info.imei;
	}


	// ---------------- 支付 ----------------

	/** RSA（SHA1WithRSA）签名，privateKey 为 PKCS8 私钥的 Base64；私钥无效或无法签名时返回 null */
	public static String signRsa(String content, String privateKey) {
		byte[] keyBytes = Base64Util.decode(privateKey);
		if (keyBytes == null) {
			// Undecodable key text returns null before any key parsing.
			return null;
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64Util.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			// A key that is not valid PKCS8 RSA, or any signing error, also gives null.
			return null;
		}
	}

	/** 银联支付结果的验签：mode 为 "00"（正式环境）或 "01"（测试环境），用对应的银联公钥验证 data 的 SHA1WithRSA 签名 */
	public static boolean verifySignature(String data, String sign, String mode) {
		// Any mode other than "00", including null, selects the test key.
		byte[] keyBytes = Base64Util.decode("00".equals(mode) ? "YOUR_UNIONPAY_PUBLIC_KEY" : "YOUR_UNIONPAY_TEST_PUBLIC_KEY");
		byte[] signBytes = Base64Util.decode(sign);
		// An undecodable key or signature fails verification without throwing.
		if (keyBytes == null || signBytes == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(data.getBytes("UTF-8"));
			return signature.verify(signBytes);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 微信扫码支付：向支付接口申请付款码（payChannelType 13 为微信，金额单位为分），
	 * 回复为 key=value&... ，付款码在 tn 中（QrCodeCallback），callback.onResult(true, 消息, 付款码)
	 */
	public static void sendPayRequest(String payChannelType, String orderNo, String orderName, String amount, String detail,
			String startTime, String reserved, String consumerId, ResultCallback callback) {
		StringBuilder sb = new StringBuilder();
		// Fields are added in alphabetical order of name, and each value is URL-encoded before
		// signing, so the signature covers the encoded text.
		sb.append("appId=YOUR_IPAYNOW_APP_ID").append("&consumerId=").append(StringUtils.urlEncode(consumerId))
				.append("&deviceType=08").append("&funcode=WP001").append("&mhtCharset=UTF-8").append("&mhtCurrencyType=156")
				.append("&mhtOrderAmt=").append(StringUtils.urlEncode(amount)).append("&mhtOrderDetail=").append(StringUtils.urlEncode(detail))
				.append("&mhtOrderName=").append(StringUtils.urlEncode(orderName)).append("&mhtOrderNo=").append(StringUtils.urlEncode(orderNo))
				.append("&mhtOrderStartTime=").append(StringUtils.urlEncode(startTime)).append("&mhtOrderTimeOut=3600")
				.append("&mhtOrderType=01").append("&mhtReserved=").append(StringUtils.urlEncode(reserved))
				.append("&notifyUrl=").append(StringUtils.urlEncode(ApiUrls.wxzfQrcodeNotifyUrl()))
				.append("&payChannelType=").append(StringUtils.urlEncode(payChannelType));
		String params = sb.toString();
		// The signature is computed over every field above; mhtSignature and mhtSignType are
		// appended after it and are not part of the signed text.
		params = params + "&mhtSignature=" + SignUtils.sign(params) + "&mhtSignType=MD5";
		// Sent as a GET with the default config; QrCodeCallback reads the reply and calls the
		// callback on the main thread.
		new HttpRequest(null).get(ApiUrls.payUrl() + "?" + params, new QrCodeCallback(callback));
	}

	/**
	 * 代金券列表（getVoucher 的 data）：数组，每项 {"id","name","amount","type"}，type 1 为代金券，其余为代金券余额；
	 * 解析失败时返回空列表
	 */
	public static List<PayItem> parseVoucherList(String data) {
		List<PayItem> list = new ArrayList<PayItem>();
		// Null data gives an empty list rather than an error.
		if (data == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				PayItem voucher = new PayItem();
				voucher.isVoucher = true;
				voucher.id = json.optString("id");
				// A missing type defaults to 1, a voucher rather than a balance.
				voucher.type = json.optInt("type", 1);
				voucher.title = json.optString("name");
				// A missing or non-numeric amount gives a discount of 0.
				voucher.discount = json.optDouble("amount", 0);
				// Shows the raw amount text with the yuan sign, so amount 5 displays "5元". A
				// missing amount shows just the sign.
				voucher.value = json.optString("amount") + "元";
				// Vouchers leave minPrice at 0 and start unchecked.
				voucher.description = "不限订单金额";
				list.add(voucher);
			}
		} catch (JSONException e) {
			// A bad entry ends parsing there; vouchers parsed before it are kept.
			e.printStackTrace();
		}
		return list;
	}
}
