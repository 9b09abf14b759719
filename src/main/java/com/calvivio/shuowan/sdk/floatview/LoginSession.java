/*
 * Copies the session fields from a login response and writes them back as a JSON string. For
 * mobile and loginTime the field names differ from the keys, which are "phone" and "logintime".
 */
package com.calvivio.shuowan.sdk.floatview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后保存的会话信息，浮标打开的页面会带上这些参数
 */
public final class LoginSession
{
	/**
	 * Fields start as "", and parse also fills any missing key with "".
	 */
	public String mid="";
	public String mobile="";
	public String email="";
	public String loginTime="";
	public String sign="";

	/**
	 * 从登录返回的数据中读取会话
	 * @param json 登录返回的数据
	 * @return 会话
	 */
	public static LoginSession parse(JSONObject json)
	{
		LoginSession session=new LoginSession();
		session.mid=json.optString("mid");
		session.mobile=json.optString("phone");
		session.email=json.optString("email");
		session.loginTime=json.optString("logintime");
		session.sign=json.optString("sign");
		return session;
	}

	public String toJson()
	{
		JSONObject json=new JSONObject();
		// If a put throws, the keys added so far are still written to the returned string.
		try
		{
			json.put("mid", mid);
			json.put("phone", mobile);
			json.put("email", email);
			json.put("logintime", loginTime);
			json.put("sign", sign);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}
}
