/*
 * Modal loading spinner. The frame animation runs only while the dialog is on screen.
 */
package com.calvivio.shuowan.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.LoadingImageView;

/**
 * 加载中对话框：透明背景上播放 LoadingImageView 的帧动画
 */
public class ShuoWanProgressDialog extends Dialog {

	private LoadingImageView loadingView;

	public ShuoWanProgressDialog(Context context) {
		super(context);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingView = new LoadingImageView(context);
		// The spinner is 48dp square, for example 144 pixels at a density of 3.
		int size = ShuoWanUtils.dpToPx(context, 48);
		setContentView(loadingView, new ViewGroup.LayoutParams(size, size));
		// Touches outside do not close it; only dismiss does.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// Animation starts after the window is shown.
		loadingView.startLoading();
	}

	@Override
	public void dismiss() {
		// The animation is stopped before the window is removed, so it never keeps running behind
		// a dismissed dialog.
		loadingView.stopLoading();
		super.dismiss();
	}
}
