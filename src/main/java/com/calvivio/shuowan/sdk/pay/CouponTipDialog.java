/*
 * Tip overlay with one message line and an OK button, shown as the content of an AlertDialog.
 * setAmount writes the required order amount into the message and returns this, so it can be
 * chained before showDialog. The OK button only dismisses the dialog. Because setAmount uses
 * messageView, it depends on initView having created that view.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.RoundedContainerView;

public final class CouponTipDialog extends RoundedContainerView {

	private TextView messageView;
	private Button okButton;
	private Dialog dialog;

	public CouponTipDialog(final Context context) {
		super(context);
	}

	/**
	 * The amount is appended right after the fixed text, so 100 ends the sentence with 100.
	 */
	public final CouponTipDialog setAmount(final int amount) {
		this.messageView.setText("您选择的抵用券需要订单金额" + amount + "");
		return this;
	}

	public final void showDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		dialog = builder.create();
		dialog.show();
		// The content is set after show() so the AlertDialog's own layout does not replace it. No
		// layout params are passed, so the view's own width applies.
		dialog.setContentView(this);
	}

	@Override
	protected final void initListener(final Context context) {
		this.okButton.setOnClickListener(this);
	}

	@Override
	protected final void initValue(final Context context) {
		this.setBackgroundColor(0x99000000);
	}

	@Override
	protected final void initView(final Context context) {
		// The fixed width keeps the message and the centred button within a known span.
		this.setWidth(this.getPixelWith720(458));

		// 设置 根视图
		this.setPadding(this.getPixelWith720(50), this.getPixelWith720(60), this.getPixelWith720(50), this.getPixelWith720(46));

		// 设置 提示内容
		this.messageView = new TextView(context);
		// The numeric id lets the OK button be placed BELOW the message.
		this.messageView.setId(703706);
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		this.messageView.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(this.messageView, softParams);

		// 设置 确认
		this.okButton = ShuoWanUtils.createButton(context, "", 0xff0ed51a, 0xff0ca915, this.getPixelWith720(200),
				this.getPixelWith720(50));
		this.okButton.setTextColor(0xffffffff);
		softParams = new RelativeLayout.LayoutParams(this.getPixelWith720(200), this.getPixelWith720(50));
		softParams.addRule(RelativeLayout.BELOW, 703706);
		softParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The OK button sits 60 below the message, centred horizontally.
		softParams.topMargin = this.getPixelWith720(60);
		this.addView(this.okButton, softParams);
	}

	@Override
	public final void onClick(View view) {
		// Only the OK button is wired to this listener, and a click on it just closes the dialog.
		dialog.dismiss();
	}
}
