/*
 * Builds an account field with a leading icon, a text input and a trailing arrow, all sized in
 * 720-based scaled units. initView creates the children and initListener wires them, so it must
 * run after initView. initValue clears focus and starts InputTypeTask, which restores a real input
 * type one second later. Tapping the arrow opens an AccountPopup that is created once and then
 * reused, and any relayout closes it if it is showing. setPhoneMode and setUserMode change the
 * hint, length limit, input type and phoneMode together. onFocusChange reads the same flag to pick
 * the phone or user icon set.
 */
package com.calvivio.shuowan.sdk.login;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.BaseScaledLayout;
import com.calvivio.shuowan.sdk.res.ResUtil;

import java.util.Timer;

/**
 * 账号输入框
 */
public final class AccountInputView extends BaseScaledLayout implements OnFocusChangeListener, TextSource {

	EditText input;
	private ImageView icon;
	ImageView arrow;
	InputChangeListener listener;
	/**
	 * Null until the first arrow click and reused on every later click; onLayout checks it for
	 * null before dismissing.
	 */
	AccountPopup popup;

	/**
	 * Read by onFocusChange and InputTypeTask to choose icons and input type; only setPhoneMode
	 * and setUserMode change it.
	 */
	boolean phoneMode;
	/**
	 * Created in initValue; InputTypeTask cancels it after its single run.
	 */
	Timer timer;

	public AccountInputView(Context context) {
		super(context);
	}

	// Runs a 200 ms animation from 0 to 1, driven by ToggleAnimationListener
	static void playToggleAnimation(AccountInputView view, boolean forward) {
		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(200L);
		animator.addUpdateListener(new ToggleAnimationListener(view, forward));
		animator.start();
	}

	@Override
	protected void initView(Context context) {
		setBackgroundDrawable(ShuoWanUtils.createCornerDrawable(getPixelWith720(1), ShuoWanUtils.dpToPx(context, 5.0f)));

		icon = new ImageView(context);
		icon.setScaleType(ScaleType.FIT_XY);
		icon.setImageBitmap(ResUtil.getBitmap("user2.png"));
		icon.setPadding(getPixelWith720(21), getPixelWith720(16), getPixelWith720(21), getPixelWith720(16));
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getPixelWith720(72), getPixelWith720(72));
		addView(icon, iconParams);

		input = new EditText(context);
		// The left padding equals the 72-unit icon width, so text begins past the icon that
		// overlaps the left edge. The right margin below leaves the same room for the arrow.
		input.setPadding(getPixelWith720(72), 0, 0, 0);
		input.setHint("手机号/邮箱/游盒ID");
		input.setHintTextColor(0xFF808080);
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(24));
		input.setTextColor(0xFFCCCCCC);
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setBackgroundColor(Color.TRANSPARENT);
		// TYPE_NULL leaves the field with no keyboard input type until InputTypeTask or a mode
		// setter replaces it.
		input.setInputType(InputType.TYPE_NULL);
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPixelWith720(72));
		inputParams.rightMargin = getPixelWith720(72);
		addView(input, inputParams);

		arrow = new ImageView(context);
		arrow.setScaleType(ScaleType.FIT_XY);
		arrow.setImageBitmap(ResUtil.getBitmap("arrow.png"));
		arrow.setPadding(getPixel(0.036f), getPixel(0.042f), getPixel(0.036f), getPixel(0.042f));
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(getPixelWith720(72), getPixelWith720(72));
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrow, arrowParams);
	}

	@Override
	protected void initListener(Context context) {
		input.setOnFocusChangeListener(this);

		// The view itself handles clicks, so onClick must check which child was tapped.
		arrow.setOnClickListener(this);
	}

	@Override
	protected void initValue(Context context) {
		input.clearFocus();
		timer = new Timer();
		// Fires once after 1000 ms on the Timer's own thread; the task cancels the timer itself.
		timer.schedule(new InputTypeTask(this), 1000);
	}

	@Override
	public void onClick(View v) {
		if (v == arrow) {
			if (popup == null) {
				// The popup receives the phoneMode value from the first click only. It is not
				// rebuilt when the mode changes later.
				popup = new AccountPopup(this, phoneMode);
				popup.setCallback(new PopupCallback(this));
			}
			popup.show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (phoneMode) {
			icon.setImageBitmap(ResUtil.getBitmap(hasFocus ? "phone_focus.png" : "phone2.png"));
		} else {
			icon.setImageBitmap(ResUtil.getBitmap(hasFocus ? "user_focus.png" : "user2.png"));
		}
	}

	/**
	 * INVISIBLE keeps the arrow's space, so the input's right margin still leaves a gap there.
	 */
	public void hideArrow() {
		arrow.setVisibility(View.INVISIBLE);
	}

	public void setListener(InputChangeListener listener) {
		this.listener = listener;
	}

	public void setText(String text) {
		input.setText(text);
	}

	public String getText() {
		return input.getText().toString();
	}

	public void setPhoneMode() {
		phoneMode = true;
		icon.setImageBitmap(ResUtil.getBitmap("phone2.png"));
		input.setHint("手机号");
		// setFilters replaces all filters, so phone input is limited to 11 characters and
		// setUserMode later replaces this with 25.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		// If this runs before InputTypeTask, the task later sets the same phone type again,
		// because it reads phoneMode when it runs.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.clearFocus();
	}

	@Override
	public void clearFocus() {
		input.clearFocus();
	}

	/**
	 * Unlike setPhoneMode, this leaves the icon unchanged; the user icons return on the next focus
	 * change.
	 */
	public void setUserMode() {
		phoneMode = false;
		input.setHint("手机号/邮箱/游盒ID");
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.clearFocus();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Any relayout closes an open popup, so the popup never stays shown over the field's old
		// position.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		super.onLayout(changed, l, t, r, b);
	}
}
