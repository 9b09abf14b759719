/*
 * A drop-down under an AccountInputView that lists saved accounts, by phone number in phone mode
 * or by name otherwise. It is rebuilt from ShuoWanUtils.loadAccounts on each show. Each row's tag
 * is its index in accounts, which onClick uses to find the picked AccountInfo before handing it to
 * the callback. Opening and closing play AccountInputView's toggle animation.
 */
package com.calvivio.shuowan.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.account.AccountInfo;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框下方的已保存账号列表（手机模式下列出手机号）
 */
final class AccountPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	/**
	 * Number of rows shown before the list has to be scrolled.
	 */
	private static final int MAX_ITEMS = 4;

	private AccountInputView anchor;
	private boolean phoneMode;
	private LinearLayout list;
	private List<AccountInfo> accounts = new ArrayList<AccountInfo>();
	private PopupCallback callback;

	AccountPopup(AccountInputView anchor, boolean phoneMode) {
		super(anchor.getContext());
		this.anchor = anchor;
		this.phoneMode = phoneMode;

		Context context = anchor.getContext();
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundDrawable(ShuoWanUtils.createCornerDrawable(anchor.getPixelWith720(1), ShuoWanUtils.dpToPx(context, 5.0f)));
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scroll);

		// Being focusable and outside-touchable with a background lets a touch outside close the
		// popup, which then runs onDismiss.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(this);
	}

	void setCallback(PopupCallback callback) {
		this.callback = callback;
	}

	void show() {
		Context context = anchor.getContext();
		// Both lists are cleared so rows and accounts stay index-aligned after earlier shows.
		accounts.clear();
		list.removeAllViews();
		int itemHeight = anchor.getPixelWith720(64);
		for (AccountInfo account : ShuoWanUtils.loadAccounts()) {
			String text = phoneMode ? account.getPhone() : account.getName();
			// Accounts with no value for the current mode get no row. Row indexes can therefore
			// differ from loadAccounts positions, which is why tags index into accounts instead.
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			TextView item = new TextView(context);
			item.setText(text);
			item.setTextColor(0xFF333333);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, anchor.getPixelWith720(24));
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(anchor.getPixelWith720(72), 0, 0, 0);
			// The tag is set before the account is added below, so it equals the index this
			// account gets.
			item.setTag(accounts.size());
			item.setOnClickListener(this);
			list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			accounts.add(account);
		}
		// With no rows, no popup is shown and no animation plays.
		if (accounts.isEmpty()) {
			ShuoWanUtils.showToast(context, "没有保存的账号");
			return;
		}
		setWidth(anchor.getWidth());
		// Example: 6 rows give a height of 4 × itemHeight and scroll, while 2 rows give 2 ×
		// itemHeight.
		setHeight(Math.min(accounts.size(), MAX_ITEMS) * itemHeight);
		showAsDropDown(anchor);
		AccountInputView.playToggleAnimation(anchor, true);
	}

	@Override
	public void onClick(View v) {
		AccountInfo account = accounts.get((Integer) v.getTag());
		// Dismissing first runs onDismiss, so the closing animation starts before the callback
		// receives the account.
		dismiss();
		if (callback != null) {
			callback.onSelected(account);
		}
	}

	@Override
	public void onDismiss() {
		AccountInputView.playToggleAnimation(anchor, false);
	}
}
