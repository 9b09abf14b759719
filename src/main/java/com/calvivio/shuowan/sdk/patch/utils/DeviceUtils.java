/*
 * Static helpers that read device and package facts from Android system services, files and a
 * subprocess: device id, MAC address, CPU type, network presence, and the app's label and version.
 * They also show or hide the soft keyboard and launch an APK installer. Most lookups catch their
 * failures and return an empty string or false. getAppVersionName and getAppVersionCode instead
 * throw a RuntimeException when the app's own package can't be found.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 提供一些公开的设备信息获取的工具方法
 */
@SuppressLint("SimpleDateFormat")
public final class DeviceUtils {
	/**
	 * 获取设备的唯一标识
	 * @param context 上下文对象
	 * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
	 * @return TelephonyManager 提供的设备 ID
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}


	/**
	 * 先对view弹出输入法，再收起当前焦点所在窗口的输入法
	 * @param activity activity对象
	 * @param view view对象
	 */
	public static void flashSoftInput(Activity activity, View view) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
		// getCurrentFocus can be null when no view has focus; the resulting exception is caught
		// and printed, and the keyboard shown above for view stays up.
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装手机上已有的apk文件
	 * @param context 上下文对象
	 * @param apkFile 指定一个存在的apk文件
	 */
	public static void installApk(Context context, File apkFile) {
		Intent apkIntent = new Intent();
		apkIntent.setAction(Intent.ACTION_VIEW);
		apkIntent.addCategory(Intent.CATEGORY_DEFAULT);
		apkIntent.setType("application/vnd.android.package-archive");
		apkIntent.setData(Uri.fromFile(apkFile));
		// In the Intent API setData clears the type and setType clears the data, so this combined
		// call is the one that leaves both the file URI and the APK MIME type set.
		apkIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required when context is not an Activity, since starting an activity from outside an
		// activity context needs a new task.
		apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(apkIntent);
	}

	// 读取 /proc/cpuinfo，不含 arm 或含 intel/amd 时返回 true
	public static boolean isCompatibleCpu() {
		try {
			// Runs cat as a child process and joins its lines with no separator, so the tests
			// below scan all of cpuinfo as one lowercase string.
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cpuInfoBuilder = new ProcessBuilder(args);
			Process process = cpuInfoBuilder.start();
			StringBuffer cpuInfo = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
			String readLine = null;
			while ((readLine = bufferedReader.readLine()) != null) {
				cpuInfo.append(readLine);
			}
			bufferedReader.close();
			String cpuInfoStr = cpuInfo.toString().toLowerCase();
			// For example, "processor: armv7" gives false, text with no "arm" gives true, and text
			// with both "arm" and "intel" gives true.
			return !cpuInfoStr.contains("arm") || cpuInfoStr.contains("intel") || cpuInfoStr.contains("amd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when starting the process or reading its output throws.
		return false;
	}

	/** 判断包名为packagename的app是否已安装 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// False when getPackageInfo throws NameNotFoundException; no flags are requested, so only
		// existence is checked.
		return packageInfo != null;
	}

	public static String getMacAddress() {
		String strMacAddr = null;
		FileInputStream is1 = null;
		FileInputStream is2 = null;
		try {
			// Tries wlan0 first; eth0 is read only if wlan0 is absent or yielded nothing. Each
			// file gets a single read of at most 8192 bytes.
			if (new File("sys/class/net/wlan0/address").exists()) {
				is1 = new FileInputStream("sys/class/net/wlan0/address");
				byte[] b = new byte[8192];
				int count = is1.read(b);
				if (count > 0) {
					strMacAddr = new String(b, 0, count, "utf-8");
				}
			}
			if (strMacAddr == null || strMacAddr.length() == 0) {
				is2 = new FileInputStream("sys/class/net/eth0/address");
				byte[] b = new byte[8192];
				int count = is2.read(b);
				if (count > 0) {
					strMacAddr = new String(b, 0, count, "utf-8");
				}
			}
			if (TextUtils.isEmpty(strMacAddr)) {
				strMacAddr = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both streams are passed here after the try on every path; one or both may still be null.
		FileUtil.closeAll(is1, is2);

		// Trim strips the trailing newline the address file ends with; null or empty becomes "".
		return TextUtils.isEmpty(strMacAddr) ? "" : strMacAddr.trim();
	}

	/** 获取指定包名应用app对应的版本号 */
	public static String getPackageVersionName(Context context, String packagename) {
		PackageInfo packageInfo;
		String versionNumber;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
			versionNumber = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An uninstalled package yields "", while an installed one returns its versionName as
			// is.
			versionNumber = "";
		}
		return versionNumber;
	}

	// 网络连接可用判断
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		// True whenever getActiveNetworkInfo returns an object; that object's connection state is
		// not consulted.
		return activeNetwork != null;
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取当前应用的版本号
	 * @param context 上下文对象
	 * @return 当前应用的版本号
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			// The app's own package is expected to exist, so a miss is raised instead of returning
			// a default.
			throw new RuntimeException(DeviceUtils.class.getName() + "the application not found");
		}

	}

	/**
	 * 获取当前应用的名称
	 * @param context 上下文对象
	 * @return 当前应用的名称
	 */
	public static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
			appName = (String) appInfo.loadLabel(manager);
			// When the label resolves to the package name, the "app_name" string resource is used;
			// getIdentifier returns 0 when that resource is absent, and the package name is then
			// kept.
			if (appName.equals(context.getPackageName())) {// 标签与包名相同时改用 app_name 字符串资源
				String manifestAppName = "app_name";
				int strId = context.getResources().getIdentifier(manifestAppName, "string", context.getPackageName());
				if (strId != 0) {
					appName = context.getString(strId);
				}

			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * 获取当前应用的版本号
	 * @param context 上下文对象
	 * @return 当前应用的版本号
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (NameNotFoundException e) {
			// Same handling as getAppVersionName, but returns the integer versionCode.
			throw new RuntimeException(DeviceUtils.class.getName() + "the application not found");
		}

	}

}
