/*
 * Moves the icon toward the right edge, at screenWidth-size, on each frame of a 0-to-1 animation
 * and reports the new position.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.ValueAnimator;

final class RightSnapUpdater implements ValueAnimator.AnimatorUpdateListener
{
    private FloatWindowView owner;
	
	RightSnapUpdater(FloatWindowView owner)
	{
		this.owner=owner;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) 
	{
		// The remaining distance is recomputed from the current x each frame, e.g. screenWidth
		// 1080, size 100, x 500 and v 0.25 give 620; a v of 1 lands on 980.
		int delta=owner.screenWidth-owner.size-owner.layoutParams.x;
		float v=(Float) animation.getAnimatedValue();
		owner.layoutParams.x=(int) (v*delta+owner.layoutParams.x);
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
