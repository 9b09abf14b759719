package com.calvivio.shuowan.sdk.pay;

import java.util.Comparator;

final class PositionComparator implements Comparator {
	@Override
	public final int compare(final Object first, final Object second) {
		final ViewItem firstItem = (ViewItem) first;
		final ViewItem secondItem = (ViewItem) second;
		return firstItem.position - secondItem.position;
	}
}
