/*
 * Moves the icon toward the left edge on each frame of a 0-to-1 animation, then updates the window
 * and the position listener.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.ValueAnimator;

final class LeftSnapUpdater implements ValueAnimator.AnimatorUpdateListener
{
    private FloatWindowView owner;
	
	LeftSnapUpdater(FloatWindowView owner)
	{
		this.owner=owner;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) 
	{
		float v=(Float) animation.getAnimatedValue();
		// Each frame removes a fraction v of the remaining distance, e.g. x 200 at v 0.5 becomes
		// 100; the final value 1 lands exactly on 0.
		owner.layoutParams.x=(int) (owner.layoutParams.x-v*owner.layoutParams.x);
    	if(owner.windowManager!=null)
    	{
    		owner.windowManager.updateViewLayout(owner, owner.layoutParams);
    	}
		if(owner.positionListener!=null)
		{
			owner.positionListener.onPositionChanged(owner.layoutParams.y, owner.layoutParams.x);
		}
	}

}
