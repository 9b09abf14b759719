/*
 * Builds a rounded overlay with a title and two buttons and shows it as the content of an
 * AlertDialog. initView creates the children, and initListener registers this view as the click
 * listener for both buttons, so it needs the buttons that initView creates. A click on the cancel
 * button asks the owning ChargeView to cancel the payment, and every click dismisses the dialog.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.RoundedContainerView;
import com.calvivio.shuowan.sdk.res.ResUtil;

public final class ConfirmDialog extends RoundedContainerView {

	/**
	 * Assigned in showDialog and dismissed in onClick, so showDialog must run before any button is
	 * clicked.
	 */
	private Dialog dialog;

	/* The chargeView */
	private ChargeView chargeView;
	private TextView titleView;
	private Button confirmButton;
	private Button cancelButton;

	public ConfirmDialog(final Context context, final ChargeView chargeView) {
		super(context);
		this.chargeView = chargeView;
	}

	public final void showDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		dialog = builder.create();
		dialog.show();
		// The content is set after show() because the AlertDialog installs its own layout when it
		// is first shown, which would replace an earlier content view. Width is 70% of screenW: a
		// 720 px screen gives 504 px.
		dialog.setContentView(this, new RelativeLayout.LayoutParams((int) (this.screenW * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected final void initListener(final Context context) {
		this.confirmButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	protected final void initValue(final Context context) {
	}

	@Override
	protected final void initView(final Context context) {
		// 设置 根视图
		this.setBackgroundColor(0xaa000000);
		this.setPadding(0, 0, 0, this.getPixelWith720(60));

		// 设置 提示标题
		this.titleView = new TextView(context);
		this.titleView.setText(Html.fromHtml(""));
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(26));
		this.titleView.setTextColor(0xffffffff);
		BitmapDrawable icon = new BitmapDrawable(ResUtil.getBitmap("tip_light.png"));
		// The bounds must be set by hand, because setCompoundDrawables draws the drawable with the
		// bounds it already has.
		icon.setBounds(0, 0, this.getPixelWith720(26), this.getPixelWith720(26));
		this.titleView.setCompoundDrawables(icon, null, null, null);
		RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.topMargin = this.getPixelWith720(80);
		softParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(this.titleView, softParams);

		// 设置 确认按钮
		this.confirmButton = ShuoWanUtils.createButton(context, "", 0xff4d4d4d, 0xff333333, this.getPixelWith720(200),
				this.getPixelWith720(50));
		this.confirmButton.setTextColor(0xffffffff);
		this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		softParams = new RelativeLayout.LayoutParams(this.getPixelWith720(200), this.getPixelWith720(50));
		// Both buttons sit 200 down, below the title at 80. Confirm is inset from the left edge,
		// and cancel gets a matching inset from the right.
		softParams.topMargin = this.getPixelWith720(200);
		softParams.leftMargin = this.getPixelWith720(40);
		this.addView(this.confirmButton, softParams);

		// 设置 取消按钮
		this.cancelButton = ShuoWanUtils.createButton(context, "", 0xff0ed51a, 0xff0ca816, this.getPixelWith720(200),
				this.getPixelWith720(50));
		this.cancelButton.setTextColor(0xffffffff);
		this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		softParams = new RelativeLayout.LayoutParams(this.getPixelWith720(200), this.getPixelWith720(50));
		// ALIGN_PARENT_RIGHT with a right margin mirrors the confirm button's left placement.
		softParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		softParams.topMargin = this.getPixelWith720(200);
		softParams.rightMargin = this.getPixelWith720(40);
		this.addView(this.cancelButton, softParams);
	}

	@Override
	public final void onClick(View view) {
		// Only the cancel button triggers cancelPay. The confirm button just closes the dialog
		// below.
		if (this.cancelButton == view) {
			chargeView.cancelPay();
		}

		dialog.dismiss();
	}
}
