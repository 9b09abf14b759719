/*
 * Shows a spinning icon beside a message inside a rounded container, hosted in a non-cancelable
 * AlertDialog. initView builds the views, and show() creates the dialog, installs this view and
 * starts the rotation. isShowing and dismiss use that dialog, so show() must come first or they
 * throw on a null dialog.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.view.RoundedContainerView;
import com.calvivio.shuowan.sdk.res.ResUtil;

/**
 * 加载提示view
 * 
 */
public final class LoadingView extends RoundedContainerView {
	private TextView messageView;
	private ImageView spinnerView;
	private Dialog dialog;

	public LoadingView(Context context) {
		super(context);
	}

	/**
	 * 显示文本信息
	 */
	public final void setMessage(String msg) {
		messageView.setText(msg);
	}

	/**
	 * 返回此loading view是否正在显示
	 */
	public final boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * 关闭
	 */
	public final void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 显示view
	 */
	public final void show() {
		// A new dialog is built on every call; setCancelable(false) keeps the back key and outside
		// touches from closing it.
		dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCancelable(false);
		dialog.show();
		// Set after show() because AlertDialog installs its own layout when first shown, which
		// would replace content set earlier; the width is 0.7 of screenW, so 1080 gives 756.
		dialog.setContentView(this, new RelativeLayout.LayoutParams(
				(int) (0.7f * this.screenW), getPixelWith720(300)));

		// 转圈动画
		RotateAnimation ra = new RotateAnimation(0, 359,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// A pivot of 0.5 relative to itself spins the icon about its center, one linear turn per
		// 1000 ms, restarting without end.
		ra.setDuration(1000);
		ra.setRepeatMode(RotateAnimation.RESTART);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		spinnerView.startAnimation(ra);
	}

	@Override
	protected final void initListener(Context context) {

	}

	@Override
	protected final void initValue(Context context) {

	}

	@Override
	protected final void initView(Context context) {
		// Goes through the override that recolors the rounded container, not this outer layout.
		setBackgroundColor(0xaa000000);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, getPixelWith720(300));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// super.addView places the row in the rounded container, where it is centered at the same
		// 300 height the dialog gets in show().
		super.addView(layout, lp);

		// 旋转图标
		spinnerView = new ImageView(context);
		spinnerView.setImageBitmap(ResUtil.getBitmap("loading_circle.png"));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				getPixelWith720(26),
				getPixelWith720(26));
		layout.addView(spinnerView, lp1);

		// 加载的文字
		messageView = new TextView(context);
		messageView.setText("");
		messageView.setTextColor(0xffffffff);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(26));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = getPixelWith720(10);
		layout.addView(messageView, lp2);

	}

	@Override
	public final void onClick(View v) {

	}
}
