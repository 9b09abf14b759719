/*
 * Builds an MD5 payment signature: sign splits a key=value&... order string on '&', sorts the
 * pairs with StringComparator, rejoins them with '&' and passes the result to md5Sign, which
 * hashes the UTF-8 bytes.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 支付签名：MD5
 */
public final class SignUtils {

	private SignUtils() {
	}

	/** 订单串（key=value&...）按参数排序后取 MD5 */
	public static String sign(String content) {
		String[] params = content.split("&");
		Arrays.sort(params, new StringComparator());
		return md5Sign(TextUtils.join("&", params));
	}

	/** UTF-8 文本的 MD5，32位小写十六进制 */
	public static String md5Sign(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte yields two hex digits, high nibble first, and the 0xf masks drop the
				// sign bits, so byte 0xA5 gives "a5" and a digest always gives 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
