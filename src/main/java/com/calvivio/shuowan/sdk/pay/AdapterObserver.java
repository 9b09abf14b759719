/*
 * Forwards adapter data-set notifications to the owning PayPager. A change and an invalidation are
 * treated alike: both call dataSetChanged.
 */
package com.calvivio.shuowan.sdk.pay;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

	private PayPager owner;

	AdapterObserver(final PayPager owner) {
		this.owner = owner;
	}

	@Override
	public final void onChanged() {
		this.owner.dataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		this.owner.dataSetChanged();
	}
}
