package com.calvivio.shuowan.sdk.pay;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

	private PayPager owner;

	private AdapterObserver(final PayPager owner) {
		this.owner = owner;
	}

	// Package-visible entry point to the private constructor
	AdapterObserver(final PayPager owner, final byte unused) {
		this(owner);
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
