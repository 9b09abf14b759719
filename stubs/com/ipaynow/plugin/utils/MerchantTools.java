// Stand-in for the ipaynow plugin's merchant helper: URL encoding of the signed pay message.
package com.ipaynow.plugin.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class MerchantTools {

	private MerchantTools() {
	}

	public static String urlEncode(String text) {
		return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
