/*
 * Failure overlay with a message, an initially invisible text view and a back link, shown as the
 * content of an AlertDialog. setCancelable is chained before showDialog, because the flag is read
 * only when showDialog builds the dialog. A click on the back link is the only one that acts: it
 * dismisses the dialog and asks the owning ChargeView to cancel the payment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.view.RoundedContainerView;
import com.calvivio.shuowan.sdk.res.ResUtil;

public final class PayFailedDialog extends RoundedContainerView {

	private Dialog dialog;

	/**
	 * Defaults to false, so unless setCancelable(true) is called first, the back key cannot
	 * dismiss the dialog.
	 */
	private boolean cancelable = false;

	/* The chargeView */
	private ChargeView chargeView;
	private TextView messageView;
	private TextView hiddenView;
	private TextView backView;

	public PayFailedDialog(final Context context, final ChargeView chargeView) {
		super(context);
		this.chargeView = chargeView;
	}

	/**
	 * Only affects a dialog built afterwards, because showDialog copies the flag when it creates
	 * the dialog. Returns this so calls can be chained.
	 */
	public final PayFailedDialog setCancelable(boolean flag) {
		cancelable = flag;
		return this;
	}

	public final void showDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		dialog = builder.create();
		// Applied before show() so the setting is in place when the dialog appears.
		dialog.setCancelable(cancelable);
		dialog.show();
		// The content is set after show() so the AlertDialog's own layout does not replace it.
		// Width is 70% of screenW, which is 504 px on a 720 px screen.
		dialog.setContentView(this, new RelativeLayout.LayoutParams((int) (screenW * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected final void initListener(final Context context) {
		this.hiddenView.setOnClickListener(this);
		this.backView.setOnClickListener(this);
	}

	@Override
	protected final void initValue(final Context context) {
	}

	@Override
	protected final void initView(final Context context) {
		// 设置 根视图
		this.setBackgroundColor(0xaa000000);
		this.setPadding(0, 0, 0, this.getPixelWith720(60));

		// 设置 提示内容
		this.messageView = new TextView(context);
		this.messageView.setText(Html.fromHtml(""));
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(26));
		this.messageView.setTextColor(0xffb3b3b3);
		// The bounds are set explicitly because setCompoundDrawables uses the bounds already on
		// the drawable.
		BitmapDrawable icon = new BitmapDrawable(ResUtil.getBitmap("failed.png"));
		icon.setBounds(0, 0, this.getPixelWith720(26), this.getPixelWith720(26));
		this.messageView.setCompoundDrawables(icon, null, null, null);
		RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.topMargin = this.getPixelWith720(80);
		softParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(this.messageView, softParams);

		// 设置 隐藏提示
		this.hiddenView = new TextView(context);
		this.hiddenView.setText("");
		this.hiddenView.setTextColor(0xffb3b3b3);
		this.hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		// INVISIBLE rather than GONE, so the view keeps its space. It is registered with this
		// click listener, but onClick does nothing for it.
		this.hiddenView.setVisibility(View.INVISIBLE);
		softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.topMargin = this.getPixelWith720(200);
		softParams.leftMargin = this.getPixelWith720(60);
		this.addView(this.hiddenView, softParams);

		// 设置 返回游戏
		this.backView = new TextView(context);
		this.backView.setText(Html.fromHtml(""));
		this.backView.setTextColor(0xffdf7106);
		this.backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		BitmapDrawable nextIcon = new BitmapDrawable(ResUtil.getBitmap("next.png"));
		// The arrow is 13 by 24, matching the 24 text size, and sits on the right of the text.
		nextIcon.setBounds(0, 0, this.getPixelWith720(13), this.getPixelWith720(24));
		this.backView.setCompoundDrawables(null, null, nextIcon, null);
		softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		softParams.topMargin = this.getPixelWith720(200);
		softParams.rightMargin = this.getPixelWith720(60);
		this.addView(this.backView, softParams);
	}

	@Override
	public final void onClick(View view) {
		// The dialog is dismissed before cancelPay is called on the ChargeView.
		if (this.backView == view) {
			dialog.dismiss();
			chargeView.cancelPay();
		}
	}
}
