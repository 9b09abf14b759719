/*
 * Builds the SDK's server endpoint URLs by appending a fixed path to one shared static base URL,
 * so every getter reflects the base in effect when it is called. toggleBaseUrl flips the base
 * between the primary and backup hosts. resetBaseUrl copies defaultBaseUrl back into the base, and
 * setHotDefaultUrl makes that default the backup host. runBackgroundTaskIfOnline starts a
 * ServerCheckTask on a new thread, but only while a network is reported.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;

public final class ApiUrls {
    /**
     * Value that resetBaseUrl restores; it starts as the primary host and becomes the backup host
     * once setHotDefaultUrl has run.
     */
    private static String defaultBaseUrl = "http://primary.platform.example";
    /**
     * Prefix read on every getter call, so a switch affects only URLs built afterwards, never
     * strings callers already hold.
     */
    private static String baseUrl = "http://primary.platform.example";

    public static String getAccountByImeiUrl() {
        return baseUrl + "/Account/getAccountByImei";
    }

    public static String getAccountInfoUrl() {
        return baseUrl + "/Account/getAccountInfo";
    }

    /**
     * Compares against the primary literal only, so any other value, including the backup host,
     * switches back to primary: primary → backup → primary.
     */
    public static void toggleBaseUrl() {
        if (baseUrl.equals("http://primary.platform.example")) {
            baseUrl = "http://backup.platform.example";
        } else {
            baseUrl = "http://primary.platform.example";
        }
    }

    /**
     * Each online call starts a new thread; with no active network nothing runs and nothing is
     * reported.
     */
    public static void runBackgroundTaskIfOnline(final Context context) {
        if (DeviceUtils.isNetworkAvailable(context)) {
            new Thread(new ServerCheckTask()).start();
        }
    }

    /**
     * After setHotDefaultUrl this sets the backup host, and a later toggleBaseUrl then moves to
     * primary.
     */
    public static void resetBaseUrl() {
        baseUrl = defaultBaseUrl;
    }

    public static void setHotDefaultUrl() {
        defaultBaseUrl = "http://backup.platform.example";
    }

    public static String testDbConnectionUrl() {
        return baseUrl + "/Index/testDbConnection";
    }

    // 登录
    public static String loginUrl() {
        return baseUrl + "/Account/login";
    }

    public static String mobileLoginUrl() {
        return baseUrl + "/Account/mobileLogin";
    }

    public static String quickLoginUrl() {
        return baseUrl + "/Account/quickLogin";
    }

    public static String sendSmsCodeUrl() {
        return baseUrl + "/Message/sendSMSCode";
    }

    // 支付
    public static String getPayWayUrl() {
        return baseUrl + "/Pay/getPayWay";
    }

    public static String getVoucherUrl() {
        return baseUrl + "/Voucher/getVoucher";
    }

    public static String getCouponUrl() {
        return baseUrl + "/Coupon/getCoupon";
    }

    public static String payUrl() {
        return baseUrl + "/Pay/pay";
    }

    public static String wxzfNotifyUrl() {
        return baseUrl + "/Pay/wxzfNotify";
    }

    public static String wxzfQrcodeNotifyUrl() {
        return baseUrl + "/Pay/wxzfQrcodeNotify";
    }

    public static String alipayQrcodePrecreateUrl() {
        return baseUrl + "/Pay/alipayQrcodePrecreate";
    }

    public static String alipayQueryUrl() {
        return baseUrl + "/Pay/alipayQuery";
    }

    public static String orderCancelUrl() {
        return baseUrl + "/Pay/orderCancel";
    }

    public static String alipayNotifyUrl() {
        return baseUrl + "/Pay/alipayNotify";
    }

    /**
     * The path segment here is lowercase pay, so a text change to the Pay segment used by the
     * other payment getters would not cover it.
     */
    public static String appConsumeUrl() {
        return baseUrl + "/pay/appConsume";
    }

    public static String ylzfQueryUrl() {
        return baseUrl + "/Pay/ylzfQuery";
    }

    public static String queryOrderUrl() {
        return baseUrl + "/Pay/queryOrder";
    }

    // 运营
    public static String getEventUrl() {
        return baseUrl + "/Event/getEvent";
    }

    public static String receiveCouponUrl() {
        return baseUrl + "/Coupon/receiveCoupon";
    }

    // 检测更新
    public static String checkSdkUpdateUrl() {
        return baseUrl + "/Update/checkSDK";
    }

    // 绑定手机
    public static String bindMobileUrl() {
        return baseUrl + "/Account/bindMobile";
    }

    // 注销
    public static String logoutUrl() {
        return baseUrl + "/Account/logout";
    }

}
