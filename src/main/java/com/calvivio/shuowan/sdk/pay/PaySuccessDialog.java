/*
 * Success overlay that closes itself after a countdown. showDialog shows it and starts a
 * background thread running CountdownRunnable, which posts messages to handler. The handler
 * updates confirmButton with the seconds left and, when the countdown ends, dismisses the dialog
 * and calls paySuccess on the ChargeView. The fields those two classes read are package-private
 * for that reason. A confirm click only sets confirmed, which ends the countdown early.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

public final class PaySuccessDialog extends RoundedContainerView {

	Dialog dialog;

	/**
	 * Set by onClick and polled by the countdown thread on each 50 ms tick.
	 */
	boolean confirmed;
	/**
	 * Countdown budget: 3000 ms is 60 ticks of 50 ms before success is reported.
	 */
	int remainingMillis = 3000;
	/**
	 * Created along with this view, so it handles messages on the looper of the thread that
	 * constructs the dialog.
	 */
	Handler handler = new CountdownHandler(this);
	ChargeView chargeView;
	private TextView messageView;
	Button confirmButton;

	public PaySuccessDialog(final Context context, final ChargeView chargeView) {
		super(context);
		this.chargeView = chargeView;
	}

	public final void showDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		dialog = builder.create();
		// Not cancelable, so the dialog closes only through the handler at the end of the
		// countdown.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(this, new RelativeLayout.LayoutParams((int) (this.screenW * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT));
		// The thread starts after the content is set, so the handler has a shown dialog to update
		// and dismiss.
		new Thread(new CountdownRunnable(this)).start();
	}

	@Override
	protected final void initListener(final Context context) {
		this.confirmButton.setOnClickListener(this);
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
		BitmapDrawable icon = new BitmapDrawable(ResUtil.getBitmap("success.png"));
		icon.setBounds(0, 0, this.getPixelWith720(26), this.getPixelWith720(26));
		this.messageView.setCompoundDrawables(icon, null, null, null);
		RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.topMargin = this.getPixelWith720(80);
		softParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(this.messageView, softParams);

		// 设置 确定按钮
		this.confirmButton = ShuoWanUtils.createButton(context, "", 0xff0ed51a, 0xff0ca816, this.getPixelWith720(250),
				this.getPixelWith720(50));
		this.confirmButton.setTextColor(0xffffffff);
		this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getPixelWith720(24));
		softParams = new RelativeLayout.LayoutParams(this.getPixelWith720(250), this.getPixelWith720(50));
		softParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		softParams.topMargin = this.getPixelWith720(200);
		this.addView(this.confirmButton, softParams);
	}

	@Override
	public final void onClick(View view) {
		// Does not dismiss the dialog directly. The countdown thread sees the flag on its next
		// tick and sends the final message.
		confirmed = true;
	}
}
