/*
 * Quintic ease-out, (t-1)^5+1: 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.96875.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.animation.Interpolator;

final class QuintEaseOutInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(final float input) {
		final float shifted = input - 1;
		return shifted * (shifted * shifted * shifted * shifted) + 1;
	}
}
