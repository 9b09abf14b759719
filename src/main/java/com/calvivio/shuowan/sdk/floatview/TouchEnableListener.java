/*
 * Re-enables touch on the icon when the hide slide ends; AutoHideTask turned touch off so that
 * presses during the slide are swallowed.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.Animator;

final class TouchEnableListener implements Animator.AnimatorListener
{
    private FloatWindowView owner;
	
	TouchEnableListener(FloatWindowView owner)
	{
		this.owner=owner;
	}
	

	@Override
	public final void onAnimationCancel(Animator animation) 
	{
		
	}

	@Override
	public final void onAnimationEnd(Animator animation) 
	{
		owner.touchEnabled=true;
	}

	@Override
	public final void onAnimationRepeat(Animator animation) 
	{
		
	}

	@Override
	public final void onAnimationStart(Animator animation) 
	{
		
	}

}
