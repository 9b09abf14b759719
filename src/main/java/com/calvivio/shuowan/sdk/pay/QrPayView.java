/*
 * Shows a payment QR code in a non-cancelable AlertDialog, with a title, the amount under it, a
 * square code image, a close button at the top right and a tip line with an icon at the bottom.
 * setOnDismissListener and dismiss need the dialog that show() creates, so show() must come first.
 * The close button fires the dismiss listener, while dismiss() removes it before closing.
 */
package com.calvivio.shuowan.sdk.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.view.BaseScaledLayout;
import com.calvivio.shuowan.sdk.res.ResUtil;

/**
 * 显示二维码
 * 
 */
public final class QrPayView extends BaseScaledLayout {
	private Dialog dialog;

	private TextView titleView;
	private TextView amountView;
	private ImageView qrCodeView;
	private ImageView closeButton;
	private TextView tipView;

	/**
	 * 构造方法
	 */
	public QrPayView(Context context) {
		super(context);
	}

	/**
	 * 关闭
	 */
	public final void dismiss() {
		// The listener is removed first so a close requested by code does not trigger it.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
	}

	/**
	 * 设置关闭监听
	 */
	public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * 设置二维码
	 */
	public final void setQrCode(Bitmap bitmap) {
		qrCodeView.setImageBitmap(bitmap);
	}

	/**
	 * 显示金额
	 */
	public final void setAmount(String text) {
		amountView.setText(text);
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCancelable(false);
		dialog.show();
		// Integer math divides first: a screenW of 1082 gives 1082 / 5 = 216, times 3 = 648.
		dialog.setContentView(this, new RelativeLayout.LayoutParams(
				screenW / 5 * 3, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示提示信息
	 */
	public final void setTip(String text) {
		tipView.setText(Html.fromHtml(text));
	}

	@Override
	protected final void initListener(Context context) {
		closeButton.setOnClickListener(this);
	}

	@Override
	protected final void initValue(Context context) {

	}

	@Override
	protected final void initView(Context context) {
		setBackgroundColor(0xffffffff);
		setPadding(0, 0, 0, getPixelWith720(40));

		// 第一行:标题
		titleView = new TextView(context);
		// Ids are set before the BELOW rules that read them, so the amount, code and tip stack in
		// that order.
		titleView.setId(291);
		titleView.setText("扫一扫付款（元）");
		titleView.setTextColor(0xff000000);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPixelWith720(26));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = getPixelWith720(40);
		super.addView(titleView, lp);

		// 第二行:付款金额
		amountView = new TextView(context);
		amountView.setId(292);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(45));
		amountView.setTextColor(0xFFFD5F35);
		amountView.setText("180.00");
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.addRule(RelativeLayout.BELOW, titleView.getId());
		super.addView(amountView, lp2);

		// 二维码
		qrCodeView = new ImageView(context);
		qrCodeView.setId(3322);
		qrCodeView.setImageBitmap(ResUtil.getBitmap("qrcode.png"));
		qrCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Width and height are both 0.4 of screenW, and FIT_XY stretches any bitmap set through
		// setQrCode to fill this square.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				(int) (0.4f * screenW), (int) (0.4f * screenW));
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp3.addRule(RelativeLayout.BELOW, amountView.getId());
		lp3.topMargin = getPixelWith720(25);
		super.addView(qrCodeView, lp3);

		// 关闭按钮
		closeButton = new ImageView(context);
		closeButton.setImageBitmap(ResUtil.getBitmap("close.png"));
		// A padding of 25 on each side of the 80 by 80 box leaves a 30 by 30 image inside a larger
		// touch area.
		closeButton.setPadding(getPixelWith720(25),
				getPixelWith720(25), getPixelWith720(25),
				getPixelWith720(25));
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				getPixelWith720(80), getPixelWith720(80));
		// With no vertical rule, the button sits at the top right corner, over the title row.
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		super.addView(closeButton, lp4);

		// 最后一行:提示
		tipView = new TextView(context);
		tipView.setTextColor(0xff000000);
		tipView.setText(Html.fromHtml(""));
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPixelWith720(28));
		BitmapDrawable drawable = new BitmapDrawable(
				ResUtil.getBitmap("scan.png"));
		// Bounds are needed for setCompoundDrawables to draw the icon, here 60 by 60, to the left
		// of the tip text.
		drawable.setBounds(0, 0, getPixelWith720(60),
				getPixelWith720(60));
		tipView.setCompoundDrawables(drawable, null, null, null);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.BELOW, qrCodeView.getId());
		lp5.topMargin = getPixelWith720(25);
		lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		super.addView(tipView, lp5);
	}

	@Override
	public final void onClick(View v) {
		// Closes with the dismiss listener still attached, so the listener runs.
		dialog.dismiss();
	}
}
