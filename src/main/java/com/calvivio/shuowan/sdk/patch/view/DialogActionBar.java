/*
 * Builds a dialog-style bar with a centered message on top, a thin colored divider under it and a
 * row of two equal-width text buttons under that, stacked with RelativeLayout BELOW rules. Callers
 * set the message, which is parsed as HTML, may collapse the row to a single button, and register
 * a DialogActionListener. A click on either button calls that listener's onAction when one is set.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.DialogActionListener;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

/**
 * 带消息文本和两个按钮的对话框样式View。
 *
 */
public final class DialogActionBar extends RelativeLayout implements View.OnClickListener {
	private TextView messageView;
	private TextView firstButton;
	private TextView secondButton;
	private View divider;
	private DialogActionListener listener;
	private Dialog dialog;

	public DialogActionBar(Dialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
		// One 10dp unit in pixels drives every size here: bar padding, message padding (20dp),
		// divider height (padding / 10, so 30px gives 3px) and button row height (40dp); bottom
		// padding is 0 so the buttons reach the bar's lower edge.
		int padding = ShuoWanUtils.dpToPx(context, 10);
		setPadding(padding, padding, padding, 0);
		messageView = new TextView(context);
		// The ids must be set before the BELOW rules below read them through getId(); without them
		// the divider and the row would not stack under the message.
		messageView.setId(1111);
		messageView.setTextSize(15f);
		messageView.setTextColor(0xff6D6D6D);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, padding * 2, 0, padding * 2);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(messageView, lp2);

		divider = new View(context);
		divider.setId(1112);
		divider.setBackgroundColor(0xdd61c560);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, padding / 10);
		lp3.addRule(RelativeLayout.BELOW, messageView.getId());
		addView(divider, lp3);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, padding * 4);
		lp.addRule(RelativeLayout.BELOW, divider.getId());
		addView(layout, lp);

		firstButton = new TextView(context);
		firstButton.setText("");
		firstButton.setTextSize(15f);
		firstButton.setTextColor(0xdd61c560);
		firstButton.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lp1.weight = 1f;
		layout.addView(firstButton, lp1);

		secondButton = new TextView(context);
		secondButton.setText("");
		secondButton.setTextSize(15f);
		secondButton.setTextColor(0xdd61c560);
		secondButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lp4.weight = 1f;
		layout.addView(secondButton, lp4);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
	}

	public final void setListener(DialogActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 隐藏左边的按钮，只设置右边的按钮文本内容
	 * 
	 * @param text
	 *            文本内容
	 */
	public final void setSingleButtonText(String text) {
		// GONE rather than INVISIBLE drops the left button from layout, so the right button, now
		// the only weighted child, fills the whole row.
		firstButton.setVisibility(View.GONE);
		secondButton.setText(text);
	}

	/**
	 * 设置文本内容
	 * 
	 * @param text
	 *            文本内容
	 */
	public final void setMessage(String text) {
		messageView.setText(Html.fromHtml(text));
	}

	@Override
	public final void onClick(View v) {
		// Both branches do the same thing, and a null listener turns a click into a no-op.
		if (v == firstButton) {
			if (listener != null) {
				this.listener.onAction();
			}
		} else {
			if (listener != null) {
				this.listener.onAction();
			}
		}
	}
}
