/*
 * Holds one saved account's name, phone and password and whether that password is encrypted. It
 * converts to and from a JSON object whose flag key is "encrypt". There are no setters, so
 * changing an account means building a new instance.
 */
package com.calvivio.shuowan.sdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机保存的账号（ServerUrls.CONFIG_DIR/info.dat 中的一项）
 */
public final class AccountInfo {

	private String name;
	private String phone;
	private String password;
	private boolean encrypted;

	public AccountInfo(String name, String phone, String password, boolean encrypted) {
		this.name = name;
		this.phone = phone;
		this.password = password;
		this.encrypted = encrypted;
	}

	public static AccountInfo parse(JSONObject json) {
		// optString and optBoolean turn missing keys into "" and false, so parse does not throw on
		// incomplete entries.
		return new AccountInfo(json.optString("name"), json.optString("phone"), json.optString("password"),
				json.optBoolean("encrypt"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("phone", phone);
		json.put("password", password);
		json.put("encrypt", encrypted);
		return json;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
}
