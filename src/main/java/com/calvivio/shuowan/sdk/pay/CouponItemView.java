/*
 * Row view for one coupon PayItem: a selection circle on the left, a title with an orange subtitle
 * beside it, and the amount at the right edge. Every size comes from unit, one thirty-second of
 * the dialog width. bind stores the item and copies its fields into the views. setChecked writes
 * the flag back into that same item, so the model and the circle stay in step. Voucher rows ignore
 * setActive.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.BaseScaledLayout;

public final class CouponItemView extends BaseScaledLayout {

	private int unit;
	private TextView titleView;
	private TextView amountView;
	private SelectionCircleView checkView;
	/**
	 * Assigned only by bind. setChecked, isVoucher, getMinPrice and setActive all dereference it,
	 * so bind must run first.
	 */
	private PayItem couponData;
	private TextView subtitleView;

	public CouponItemView(final Context context) {
		super(context);
	}

	public final void bind(final PayItem data) {
		couponData = data;
		// The circle mirrors data.checked, so a rebound row shows the state stored on the item.
		checkView.setChecked(data.checked);
		titleView.setText(data.title);
		// Concatenating turns value into text. Passing a bare int to setText would be read as a
		// string resource id.
		amountView.setText(data.value + "");
		subtitleView.setText(data.description);
	}

	public final void setChecked(boolean isChecked) {
		// The model is updated as well as the circle, so a later bind of the same item keeps this
		// choice.
		couponData.checked = isChecked;
		this.checkView.setChecked(isChecked);
	}

	public final boolean isVoucher() {
		return couponData.isVoucher;
	}

	public final int getMinPrice() {
		return couponData.minPrice;
	}

	public final void setActive(final boolean active) {
		// Only non-voucher coupons change their active state. A voucher's circle keeps whatever
		// active state it already has.
		if (!couponData.isVoucher) {
			this.checkView.setActive(active);
		}
	}

	public final boolean isChecked() {
		return this.checkView.isChecked();
	}

	public final boolean isActive() {
		return this.checkView.isActive();
	}

	@Override
	protected final void initListener(final Context context) {
	}

	@Override
	protected final void initValue(final Context context) {
	}

	@Override
	protected final void initView(final Context context) {
		// Integer division, so a dialog width of 640 px gives a unit of 20.
		this.unit = ShuoWanUtils.getDialogWidth(context) / 32;

		this.setPadding(this.unit, (int) (this.unit * 1.2f), this.unit, this.unit);

		this.checkView = new SelectionCircleView(this, context);
		// The circle is 1.8 units square, 36 px at unit 20. The title's 2.5-unit left margin, 50
		// px, clears it.
		RelativeLayout.LayoutParams softParam = new RelativeLayout.LayoutParams((int) (this.unit * 1.8), (int) (this.unit * 1.8));
		this.addView(this.checkView, softParam);

		this.titleView = new TextView(context);
		// Id 202 lets the subtitle be placed BELOW this title.
		this.titleView.setId(202);
		this.titleView.setIncludeFontPadding(false);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.unit * 1.5f);
		this.titleView.setSingleLine();
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setText("皇室战争10元抵用券");
		RelativeLayout.LayoutParams softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.leftMargin = (int) (this.unit * 2.5);
		// unit << 2 is four units of right margin, which keeps the title clear of the
		// right-aligned amount.
		softParams.rightMargin = this.unit << 2;
		this.addView(this.titleView, softParams);

		this.subtitleView = new TextView(context);
		this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.unit);
		this.subtitleView.setSingleLine();
		this.subtitleView.setTextColor(0xffff7f00);
		this.subtitleView.setText("1天后过期（订单金额满100可用）");
		this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.leftMargin = (int) (this.unit * 2.5);
		softParams.addRule(RelativeLayout.BELOW, 202);
		this.addView(subtitleView, softParams);

		this.amountView = new TextView(context);
		this.amountView.setText("");
		this.amountView.setTextColor(0xff444444);
		this.amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.2f);
		softParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		softParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The amount is right-aligned and vertically centred across the whole row.
		softParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(this.amountView, softParams);
	}

	@Override
	public final void onClick(View view) {
	}
}
