/*
 * Shows a payment result panel in a non-cancelable AlertDialog: a tip line with an icon, a hidden
 * details text on the left and a next button on the right. Any click dismisses the dialog, and a
 * click on the next button also calls chargeView.paySuccess(). initView must run before
 * initListener, because the listeners attach to views it creates.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.view.RoundedContainerView;
import com.calvivio.shuowan.sdk.res.ResUtil;

public final class PaySuccessView extends RoundedContainerView {
	private ChargeView chargeView;
	private Dialog dialog;

	private TextView tipView;
	private TextView detailView;
	private TextView nextButton;

	public PaySuccessView(Context context, ChargeView chargeView) {
		super(context);
		this.chargeView = chargeView;
	}

	/**
	 * 显示浮动对话框
	 */
	public final void show() {
		dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCancelable(false);
		dialog.show();
		// Content is installed after show() so the layout AlertDialog builds when shown does not
		// replace it; the width is 0.7 of screenW, so 720 gives 504.
		dialog.setContentView(this, new RelativeLayout.LayoutParams(
				(int) (0.7f * this.screenW), LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected final void initListener(Context context) {

		// 查看详情按钮监听事件
		detailView.setOnClickListener(this);

		// 下一步按钮监听事件
		nextButton.setOnClickListener(this);
	}

	@Override
	protected final void initValue(Context context) {

	}

	@Override
	protected final void initView(Context context) {
		setBackgroundColor(0xaa000000);
		// Goes to the rounded container: the 60 bottom padding leaves room under the buttons, and
		// the top gains half the corner radius.
		setPadding(0, 0, 0, getPixelWith720(60));

		// 提示
		tipView = new TextView(context);
		tipView.setText(Html.fromHtml(""));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPixelWith720(26));
		tipView.setTextColor(0xffb3b3b3);

		// 提示前的图标
		BitmapDrawable drawable = new BitmapDrawable(
				ResUtil.getBitmap("tip_light.png"));
		// setCompoundDrawables draws with the drawable's bounds, so without setBounds the icon
		// would have zero size; here it is 26 by 26 to match the text size.
		drawable.setBounds(0, 0, getPixelWith720(26),
				getPixelWith720(26));
		tipView.setCompoundDrawables(drawable, null, null, null);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = getPixelWith720(80);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		super.addView(tipView, lp);

		// 查看详情
		detailView = new TextView(context);
		detailView.setText("");
		detailView.setTextColor(0xffb3b3b3);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(24));
		// INVISIBLE keeps its slot, but the view receives no touches, so its listener cannot fire
		// while it stays hidden.
		detailView.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.topMargin = getPixelWith720(200);
		lp1.leftMargin = getPixelWith720(60);
		super.addView(detailView, lp1);

		// 下一步
		nextButton = new TextView(context);
		nextButton.setText(Html.fromHtml(""));
		nextButton.setTextColor(0xffdf7106);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(24));

		BitmapDrawable drawable1 = new BitmapDrawable(
				ResUtil.getBitmap("next.png"));
		drawable1.setBounds(0, 0, getPixelWith720(13),
				getPixelWith720(24));
		nextButton.setCompoundDrawables(null, null, drawable1, null);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Sharing the topMargin of 200 with the details text puts both on one row, pinned to
		// opposite sides by the 60 margins.
		lp2.topMargin = getPixelWith720(200);
		lp2.rightMargin = getPixelWith720(60);
		super.addView(nextButton, lp2);
	}

	@Override
	public final void onClick(View v) {
		// Runs for every click, whichever view is the source.
		dialog.dismiss();// 将对话框隐藏
		if (v == nextButton) {
			chargeView.paySuccess();
		}

	}
}
