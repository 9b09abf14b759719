/*
 * Fills the owning AccountInputView's text from a picked saved account, using the phone or the
 * name according to phoneMode. It then moves the cursor to the end and notifies the listener with
 * that account.
 */
package com.calvivio.shuowan.sdk.login;

import com.calvivio.shuowan.sdk.account.AccountInfo;

/**
 * 选中保存的账号后填入输入框
 */
final class PopupCallback {

	private AccountInputView owner;

	PopupCallback(AccountInputView owner) {
		this.owner = owner;
	}

	void onSelected(AccountInfo account) {
		owner.setText(owner.phoneMode ? account.getPhone() : account.getName());
		owner.input.setSelection(owner.input.length());
		if (owner.listener != null) {
			owner.listener.onInputChanged(account);
		}
	}
}
