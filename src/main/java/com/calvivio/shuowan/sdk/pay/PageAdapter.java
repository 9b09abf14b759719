/*
 * Base for page adapters. Subclasses report the page count and match views to keys, and must
 * override instantiateItem and destroyItem, whose defaults throw UnsupportedOperationException.
 * Observers register and unregister through package-private methods backed by a DataSetObservable.
 */
package com.calvivio.shuowan.sdk.pay;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面适配器
 * 
 */
public abstract class PageAdapter {
	private DataSetObservable observable = new DataSetObservable();

	public abstract boolean isViewFromObject(View view, Object obj);

	public abstract int getCount();

	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	final void registerDataSetObserver(DataSetObserver obs) {
		observable.registerObserver(obs);
	}

	public void destroyItem(ViewGroup collection, int position, Object view) {
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	final void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
