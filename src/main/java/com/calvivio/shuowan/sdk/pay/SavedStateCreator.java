/*
 * Creator callbacks that rebuild PayPager.SavedState from a Parcel using the given class loader,
 * and that allocate SavedState arrays.
 */
package com.calvivio.shuowan.sdk.pay;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.calvivio.shuowan.sdk.pay.PayPager.SavedState;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.os.ParcelableCompatCreatorCallbacks#createFromParcel(android.os.Parcel, java.lang.ClassLoader)
	 */
	@Override
	public final Object createFromParcel(final Parcel parcel, final ClassLoader loader) {
		return new SavedState(parcel, loader);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.os.ParcelableCompatCreatorCallbacks#newArray(int)
	 */
	@Override
	public final Object[] newArray(final int size) {
		// Returns an actual SavedState[] rather than an Object[], so callers can cast the result
		// to the typed array.
		return new SavedState[size];
	}

}
