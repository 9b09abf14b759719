/*
 * Single-method callback for a two-button choice dialog.
 */
package com.calvivio.shuowan.sdk.patch.view;

/**
 * ChoiceDialogView 两个按钮的回调，confirm 为 true 表示点击了右边的按钮
 */
public interface ChoiceListener {
	void onChoice(boolean confirm);
}
