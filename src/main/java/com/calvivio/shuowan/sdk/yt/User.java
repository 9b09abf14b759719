/*
 * The logged-in user's fields; empty strings after logout or before login.
 */
package com.calvivio.shuowan.sdk.yt;

/**
 * 当前登录用户
 */
public final class User {
	public String username = "";
	public String userId = "";
	public String account = "";
	public String loginKey = "";
}
