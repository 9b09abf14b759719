/*
 * Keeps ChargeView's cursor and cursor flag in line with the pager's vertical scroll, and
 * refreshes the balance and prices of the page at a given index.
 */
package com.calvivio.shuowan.sdk.pay;

import android.widget.RelativeLayout;

public class CursorHelper {

	final ChargeView chargeView;

	CursorHelper(final ChargeView chargeView) {
		this.chargeView = chargeView;
	}

	public void updateCursorPosition() {
		final RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) chargeView.cursor.getLayoutParams();
		final RelativeLayout.LayoutParams flagParams = (RelativeLayout.LayoutParams) chargeView.cursorFlag.getLayoutParams();

		// Scroll fraction times titleHeight: a scrollY of 300 on a 600 px pager with a titleHeight
		// of 80 gives a margin of 40.
		final float percentage = (float) ((chargeView.pager.getScrollY() + 0.0) / chargeView.pager.getHeight()), endY = (percentage * chargeView.titleHeight);

		final int currentMargin = (int) endY;
		// Layout params are reassigned only when the margin actually changes, so an unchanged
		// position causes no new layout request.
		if (currentMargin != cursorParams.topMargin) {

			cursorParams.topMargin = currentMargin;
			flagParams.topMargin = currentMargin;

			chargeView.cursor.setLayoutParams(cursorParams);
			chargeView.cursorFlag.setLayoutParams(flagParams);
		}
	}

	public void selectPage(int idx) {
		// Each entry of viewList is cast to PayOptionsLayout. The balance is refreshed before the
		// prices.
		final PayOptionsLayout optionsLayout = (PayOptionsLayout) chargeView.viewList.get(idx);

		optionsLayout.refreshBalance();
		optionsLayout.refreshPrices();
	}
}
