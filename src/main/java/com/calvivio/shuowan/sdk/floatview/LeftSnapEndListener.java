/*
 * Persists the icon's position when the left-edge snap animation ends, writing layoutParams x and
 * y to the float_x and float_y preferences that the FloatWindowView constructor reads.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.Animator;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

final class LeftSnapEndListener implements Animator.AnimatorListener
{
    private FloatWindowView owner;
	
	LeftSnapEndListener(FloatWindowView owner)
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
		// Skipped once the icon was dropped on the removal strip, so the pre-drag position stays
		// saved.
		if(!owner.removed)
		{
			  ShuoWanUtils.savePrefInt(owner.getContext(), "shuowan_config", "float_x",owner.layoutParams.x);
			  ShuoWanUtils.savePrefInt(owner.getContext(), "shuowan_config", "float_y", owner.layoutParams.y);	
		}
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
