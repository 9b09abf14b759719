/*
 * Per-child layout parameters for PayPager children, holding a gravity read from XML plus
 * bookkeeping fields the pager uses.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public final class ChargeLayoutParams extends ViewGroup.LayoutParams {

	public int gravity;

	float weight = 0.0f;

	float offset = 0.0f;

	/**
	 * ViewOrderComparator reads this flag to sort decor children after ordinary ones.
	 */
	public boolean isDecor;

	boolean isConsumed;

	int childIndex;

	int order;

	public ChargeLayoutParams() {
		// Children built without attributes fill the parent in both directions.
		super(MATCH_PARENT, MATCH_PARENT);
	}

	public ChargeLayoutParams(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray array = context.obtainStyledAttributes(attrs, PayPager.LAYOUT_ATTRS);
		// Reads index 0 of PayPager.LAYOUT_ATTRS as gravity, falling back to Gravity.TOP when it
		// is absent, and recycles the array afterwards.
		this.gravity = array.getInteger(0, Gravity.TOP);
		array.recycle();
	}
}
