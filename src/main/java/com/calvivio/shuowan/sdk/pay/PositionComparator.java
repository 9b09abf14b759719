/*
 * Orders ViewItem entries by ascending position, returning the difference of the two positions.
 */
package com.calvivio.shuowan.sdk.pay;

import java.util.Comparator;

final class PositionComparator implements Comparator<ViewItem> {
	@Override
	public final int compare(final ViewItem first, final ViewItem second) {
		return first.position - second.position;
	}
}
