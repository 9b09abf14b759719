package com.calvivio.shuowan.sdk.pay;

import java.util.Comparator;

final class PositionComparator implements Comparator {
	@Override
	public final int compare(final Object first, final Object second) {
		final ViewItem obj0 = (ViewItem) first;
		final ViewItem obj1 = (ViewItem) second;
		return obj0.position - obj1.position;
	}
}
