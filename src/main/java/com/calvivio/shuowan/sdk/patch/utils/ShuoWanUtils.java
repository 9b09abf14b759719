package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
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
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void savePrefInt(Context context, String file, String key, int value) {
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
		prefs(context, "shuowan_config").edit().remove("login_session").commit();
	}

	// ---------------- 尺寸与屏幕 ----------------

	public static int dpToPx(Context context, float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/** 以720px宽的设计稿为基准换算为当前屏幕像素 */
	public static int dpToScreenPx(Context context, int px) {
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
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 宿主SDK的事件总线是否可用 */
	public static boolean isSdkAvailable() {
		try {
			Class.forName("com.calvivio.shuowan.sdk.base.utils.EventUtil");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	// ---------------- 控件与图形 ----------------

	/** 四角可分别设置圆角的边框背景 */
	public static Drawable createBorderDrawable(int borderWidth, int borderColor, int fillColor, int radius1, int radius2,
			int radius3, int radius4, int width, int height) {
		return new QuadRoundDrawable(borderColor, width, height, radius1, radius2, radius3, radius4, fillColor, borderWidth);
	}

	public static Drawable createButtonDrawable(int radius, int color, int width, int height) {
		return new RoundedBorderDrawable(color, width, height, radius, color, 0);
	}

	/** 带标题栏色的圆角背景 */
	public static Drawable createIconDrawable(Context context, int color) {
		return new HeaderBarDrawable(context, color);
	}

	/** 输入框背景：灰色边框、白色底、圆角 */
	public static Drawable createCornerDrawable(int borderWidth, int radius) {
		android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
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
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64Util.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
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
		if (text == null || text.trim().length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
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
				array.put(account.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		accountFile().getParentFile().mkdirs();
		FileUtil.writeFile(array.toString(), accountFile().getPath(), false);
	}

	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
	public static boolean hasVoucherId(Context context, int id) {
		return getPrefFlag(context, "shuowan_event", "event_" + id, false);
	}

	public static void saveVoucherId(Context context, int id) {
		savePrefBoolean(context, "shuowan_event", "event_" + id, true);
	}

	/** 领取代金券后查看代金券的页面地址；未登录时返回null */
	public static String buildVoucherUrl(Context context) {
		com.calvivio.shuowan.sdk.yt.User user = com.calvivio.shuowan.sdk.yt.SdkConfig.user;
		if (user == null || android.text.TextUtils.isEmpty(user.userId)) {
			return null;
		}
		StringBuilder url = new StringBuilder("http://portal.example/sdkfloat.php?m=&c=Index&a=voucher");
		url.append("&appid=").append(StringUtils.urlEncode(com.calvivio.shuowan.sdk.yt.SdkConfig.appId));
		url.append("&gameid=").append(StringUtils.urlEncode(com.calvivio.shuowan.sdk.yt.SdkConfig.gameId));
		url.append("&agent_game=").append(StringUtils.urlEncode(com.calvivio.shuowan.sdk.yt.SdkConfig.agentId));
		url.append("&username=").append(StringUtils.urlEncode(user.username));
		url.append("&id=").append(StringUtils.urlEncode(user.userId));
		url.append("&login_key=").append(StringUtils.urlEncode(user.loginKey));
		return url.toString();
	}
}
