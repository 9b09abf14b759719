/*
 * Accessibility support for PayPager. It reports PayPager's class name, marks the pager scrollable
 * when its adapter holds more than one item, and offers scroll forward or backward only when a
 * neighbouring item exists. performAccessibilityAction checks the same bounds and moves
 * currentItem by one through setCurrentItem.
 */
package com.calvivio.shuowan.sdk.pay;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

final class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

	private PayPager owner;

	PagerAccessibilityDelegate(final PayPager owner) {
		this.owner = owner;
	}

	@Override
	public final void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(PayPager.class.getName());
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(PayPager.class.getName());
		// A null adapter or a single item leaves the node marked as not scrollable.
		info.setScrollable(this.owner.adapter != null && this.owner.adapter.getCount() > 1);

		// Forward needs a next item: with 3 items, currentItem 0 or 1 qualifies and 2 does not.
		if (this.owner.adapter != null && this.owner.currentItem >= 0 && this.owner.currentItem < this.owner.adapter.getCount() - 1) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		// Backward needs a previous item: with 3 items, currentItem 1 or 2 qualifies and 0 does
		// not.
		if (this.owner.adapter != null && this.owner.currentItem > 0 && this.owner.currentItem < this.owner.adapter.getCount()) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	/**
	 * Returns true only when it moved the pager. Other actions and out-of-range moves return false
	 * without calling super.
	 */
	public final boolean performAccessibilityAction(final View host, final int action, final Bundle args) {
		switch (action) {
		case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
			if (this.owner.adapter != null && this.owner.currentItem >= 0 && this.owner.currentItem < this.owner.adapter.getCount() - 1) {
				this.owner.setCurrentItem(this.owner.currentItem + 1);
				return true;
			}
			return false;
		case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
			if (this.owner.adapter != null && this.owner.currentItem > 0 && this.owner.currentItem < this.owner.adapter.getCount()) {
				this.owner.setCurrentItem(this.owner.currentItem - 1);
				return true;
			}
			return false;
		}

		return false;
	}
}
