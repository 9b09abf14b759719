/*
 * Runs once after the account field is created and replaces its TYPE_NULL input type with phone or
 * text, chosen from phoneMode at run time. It then cancels the owner's timer.
 */
package com.calvivio.shuowan.sdk.login;

import android.text.InputType;

import java.util.TimerTask;

final class InputTypeTask extends TimerTask {

	private AccountInputView owner;

	InputTypeTask(AccountInputView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.phoneMode) {
			owner.input.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			owner.input.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		owner.timer.cancel();
	}
}
