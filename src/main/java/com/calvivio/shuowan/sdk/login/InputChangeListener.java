/*
 * A single-method callback carrying the saved account picked from the input's list.
 */
package com.calvivio.shuowan.sdk.login;

import com.calvivio.shuowan.sdk.account.AccountInfo;

/**
 * 账号输入框从保存的账号中选了一项
 */
public interface InputChangeListener {
	void onInputChanged(AccountInfo account);
}
