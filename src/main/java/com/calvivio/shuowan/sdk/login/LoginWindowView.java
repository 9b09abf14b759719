/*
 * An account-and-password login screen built on BaseScaledLayout. initView builds the views, and
 * initValue and initListener both use the fields it creates: one prefills the last account, the
 * other attaches listeners. A login click checks the input, disables the button and calls
 * ApiClient.login with this view as the callback. onResult stores the user in SdkConfig, saves the
 * login data and the local account list, tells the game's loginListener and calls finish. Picking
 * a saved account fills in its stored password, decrypting it first when it is marked encrypted.
 */
package com.calvivio.shuowan.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.ShuoWanSDK;
import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.floatview.LoginSession;
import com.calvivio.shuowan.sdk.patch.utils.ApiClient;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.utils.StringUtils;
import com.calvivio.shuowan.sdk.patch.view.BaseScaledLayout;
import com.calvivio.shuowan.sdk.yt.SdkConfig;
import com.calvivio.shuowan.sdk.yt.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 登录界面：账号（可选已保存的账号）、密码、登录按钮
 */
public final class LoginWindowView extends BaseScaledLayout implements InputChangeListener, ResultCallback {

	private AccountInputView accountView;
	private EditText passwordView;
	private Button loginButton;

	public LoginWindowView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		// An ARGB colour with partial alpha, shown behind the centred panel.
		setBackgroundColor(0x88000000);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(ShuoWanUtils.createHeaderBarDrawable(context, 0xcc000000));
		panel.setPadding(getPixelWith720(40), getPixelWith720(30), getPixelWith720(40), getPixelWith720(40));
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(getPixelWith720(600), RelativeLayout.LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(panel, panelParams);

		TextView title = ShuoWanUtils.createTextView(context, "账号登录", 16f, Color.WHITE, true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(30));
		title.setGravity(Gravity.CENTER);
		panel.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelWith720(60)));

		accountView = new AccountInputView(context);
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelWith720(72));
		accountParams.topMargin = getPixelWith720(20);
		panel.addView(accountView, accountParams);

		passwordView = new EditText(context);
		passwordView.setHint("请输入密码");
		passwordView.setHintTextColor(0xFF808080);
		passwordView.setTextColor(0xFF333333);
		passwordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(24));
		passwordView.setGravity(Gravity.CENTER_VERTICAL);
		passwordView.setPadding(getPixelWith720(24), 0, getPixelWith720(24), 0);
		passwordView.setSingleLine(true);
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setBackgroundDrawable(ShuoWanUtils.createCornerDrawable(getPixelWith720(1), ShuoWanUtils.dpToPx(context, 5.0f)));
		LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelWith720(72));
		passwordParams.topMargin = getPixelWith720(20);
		panel.addView(passwordView, passwordParams);

		loginButton = ShuoWanUtils.createButton(context, "登录", -15805158, -15947499, getPixelWith720(520), getPixelWith720(72));
		loginButton.setTextColor(0xffffffff);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(28));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelWith720(72));
		buttonParams.topMargin = getPixelWith720(30);
		panel.addView(loginButton, buttonParams);
	}

	@Override
	protected void initValue(Context context) {
		// Prefilled from ShuoWanUtils.getUserName, while the password stays empty until a saved
		// account is picked.
		accountView.setText(ShuoWanUtils.getUserName(context));
	}

	@Override
	protected void initListener(Context context) {
		accountView.setListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored, so only the login button acts.
		if (v != loginButton) {
			return;
		}
		// The account is trimmed, but the password is taken as typed, including spaces.
		String account = accountView.getText().trim();
		String password = passwordView.getText().toString();
		if (TextUtils.isEmpty(account)) {
			ShuoWanUtils.showToast(getContext(), "请输入账号");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ShuoWanUtils.showToast(getContext(), "请输入密码");
			return;
		}
		// Stays disabled until onResult, so a second tap cannot send a second request while one is
		// pending.
		loginButton.setEnabled(false);
		ApiClient.login(getContext(), account, password, this);
	}

	/** 选中保存的账号：填入它的密码 */
	@Override
	public void onInputChanged(AccountInfo account) {
		String password = account.getPassword();
		// Only entries flagged encrypted are decrypted, with the key built from SdkConfig.aesKey.
		// Empty passwords are passed through unchanged.
		if (account.isEncrypted() && !TextUtils.isEmpty(password)) {
			password = ShuoWanUtils.decryptAes(new String(SdkConfig.aesKey), password);
		}
		passwordView.setText(password);
	}

	/** 服务器的登录结果 */
	@Override
	public void onResult(boolean success, String message, String data) {
		// Re-enabled first so the user can retry after any of the failures below.
		loginButton.setEnabled(true);
		if (!success) {
			ShuoWanUtils.showToast(getContext(), TextUtils.isEmpty(message) ? "登录失败" : message);
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (Exception e) {
			ShuoWanUtils.showToast(getContext(), "数据解析错误");
			return;
		}
		// Read again from the field when the answer arrives, so this is the value that gets saved
		// and used as the fallback account.
		String account = accountView.getText().trim();
		User user = new User();
		user.username = json.optString("username");
		user.userId = json.optString("userid");
		// Falls back to the typed account when the response has no "account" key.
		user.account = json.optString("account", account);
		user.loginKey = json.optString("login_key");
		// Set before saveLogin and before the game's listener runs, so anything the listener calls
		// already sees the logged-in user.
		SdkConfig.user = user;
		SdkConfig.isLogin = true;
		saveLogin(account, passwordView.getText().toString(), json);

		ResultCallback listener = ShuoWanSDK.defaultSDK().loginListener;
		if (listener != null) {
			// The game receives the server's message, and the user id as data.
			listener.onResult(true, message, user.userId);
		}
		finish();
	}

	/** 保存SDK之后要读的登录信息：登录方式、用户名、会话与本机账号列表 */
	private void saveLogin(String account, String password, JSONObject json) {
		Context context = getContext();
		String key = new String(SdkConfig.aesKey);
		ShuoWanUtils.savePrefInt(context, "shuowan_config", "login_type", 1111);
		// Recorded alongside the userName below, which is stored encrypted with the same key.
		ShuoWanUtils.savePrefBoolean(context, "shuowan_config", "encrypt", true);
		ShuoWanUtils.savePrefString(context, "shuowan_config", "userName", ShuoWanUtils.encryptAes(key, account));
		String phone = json.optString("phone");
		// Example: a response with no "phone" and an account that StringUtils.isPhoneNumber
		// accepts saves the account itself as the phone. An empty phone is not written.
		if (TextUtils.isEmpty(phone) && StringUtils.isPhoneNumber(account)) {
			phone = account;
		}
		if (!TextUtils.isEmpty(phone)) {
			ShuoWanUtils.savePrefString(context, "shuowan_config", "login_phone", phone);
		}
		// Session keys come from LoginSession.parse, and missing ones are saved as "".
		ShuoWanUtils.savePrefString(context, "shuowan_config", "login_session", LoginSession.parse(json).toJson());

		List<AccountInfo> accounts = ShuoWanUtils.loadAccounts();
		// Walks backwards so removing an entry does not shift the ones still to be checked, and
		// every entry with this name goes.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (account.equals(accounts.get(i).getName())) {
				accounts.remove(i);
			}
		}
		// The fresh entry goes first and always holds an encrypted password. Example: [b, player1,
		// c] becomes [player1, b, c] after logging in as player1.
		accounts.add(0, new AccountInfo(account, phone, ShuoWanUtils.encryptAes(key, password), true));
		ShuoWanUtils.saveAccounts(accounts);
	}
}
