/*
 * Rotates the owner's arrow from the animator's fraction. Going forward turns it from 0 to 180
 * degrees; going backward turns it from 180 back to 0.
 */
package com.calvivio.shuowan.sdk.login;

import android.animation.ValueAnimator;

/**
 * 账号列表展开/收起时旋转箭头
 */
final class ToggleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	private AccountInputView owner;
	private boolean forward;

	ToggleAnimationListener(AccountInputView owner, boolean forward) {
		this.owner = owner;
		this.forward = forward;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		// At a value of 0.25 the arrow sits at 45 degrees going forward and at 135 degrees going
		// backward.
		owner.arrow.setRotation(180f * (forward ? value : 1f - value));
	}
}
