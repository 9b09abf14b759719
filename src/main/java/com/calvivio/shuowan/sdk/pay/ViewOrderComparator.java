/*
 * Sorts child views so non-decor children come before decor ones. Within each group, children are
 * ordered by ascending childIndex.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.View;

import java.util.Comparator;

final class ViewOrderComparator implements Comparator<View> {
	@Override
	public final int compare(final View child1, final View child2) {
		// Every compared child must carry ChargeLayoutParams for these casts to succeed.
		final ChargeLayoutParams lp1 = (ChargeLayoutParams) child1.getLayoutParams();
		final ChargeLayoutParams lp2 = (ChargeLayoutParams) child2.getLayoutParams();

		if (lp1.isDecor != lp2.isDecor) {
			return lp1.isDecor ? 1 : -1;
		}

		return lp1.childIndex - lp2.childIndex;
	}
}
