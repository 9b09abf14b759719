/*
 * Null-tolerant UTF-8 URL encoding and decoding plus regex checks for phone-number and
 * alphanumeric strings: null yields an empty string or false, and a failed encode or decode
 * returns the input unchanged.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class StringUtils {

	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String urlDecode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 11位、1开头的手机号 */
	public static boolean isPhoneNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** 由数字和字母组成、可按36进制解析的字符串 */
	public static boolean isBase36Integer(String s) {
		return s != null && s.matches("[0-9a-zA-Z]+");
	}
}
