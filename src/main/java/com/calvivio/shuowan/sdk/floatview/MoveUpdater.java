/*
 * Applies each animated value of the hide slide as the icon's x position.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.ValueAnimator;

final class MoveUpdater implements ValueAnimator.AnimatorUpdateListener
{
    private FloatWindowView owner;
	
	MoveUpdater(FloatWindowView owner)
	{
		this.owner=owner;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) 
	{
		float v=(Float) animation.getAnimatedValue();
		owner.layoutParams.x=(int) v;
    	// Skips the window update once hide() or destroy() has cleared isAttached during the
    	// slide, because updating a detached view would throw.
    	if(owner.windowManager!=null && owner.isAttached)
    	{
    		owner.windowManager.updateViewLayout(owner, owner.layoutParams);
    	}
	}

}
