/*
 * Holds the device identifiers; the empty defaults mean readers never see null before they are
 * filled.
 */
package com.calvivio.shuowan.sdk.yt;

/**
 * 设备信息，由ApiClient.init填写
 */
public final class DeviceInfo {
	public String id = "";
	public String imei = "";
}
