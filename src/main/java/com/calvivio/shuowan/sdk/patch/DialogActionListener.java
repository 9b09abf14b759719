/*
 * Single-method callback that runs when a DialogActionBar button is clicked.
 */
package com.calvivio.shuowan.sdk.patch;

/**
 * DialogActionBar 按钮点击回调
 */
public interface DialogActionListener {
	void onAction();
}
