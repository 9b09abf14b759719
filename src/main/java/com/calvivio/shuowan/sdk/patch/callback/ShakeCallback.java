/*
 * Brings back a removed float icon when the shake event fires.
 */
package com.calvivio.shuowan.sdk.patch.callback;

import com.calvivio.shuowan.sdk.base.utils.EventCallback;
import com.calvivio.shuowan.sdk.floatview.FloatWindowView;

/**
 * 摇一摇找回被移除的浮标
 */
public final class ShakeCallback implements EventCallback {

	private FloatWindowView owner;

	public ShakeCallback(FloatWindowView owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Object... args) {
		// Only an icon that is removed and not hidden is restored, and its removed and dismissed
		// flags are cleared first. A hidden icon stays away.
		if (owner.removed && !owner.hidden) {
			owner.removed = false;
			owner.dismissed = false;
			owner.restore();
		}
	}
}
