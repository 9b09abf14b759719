/*
 * Runs the edge-hide slide on the handler's thread once AutoHideTask posts 1111. It dims the icon,
 * swaps in the docked image and animates layoutParams.x through MoveUpdater, and
 * TouchEnableListener restores touch when the slide ends. Message 1010 only gives long-press
 * haptic feedback.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;

import com.calvivio.shuowan.sdk.res.ResUtil;

final class FloatHandler extends Handler
{
    private FloatWindowView owner;
	
	FloatHandler(FloatWindowView owner)
	{
		this.owner=owner;
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		if(msg.what==1010)
		{
			owner.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			if(owner.positionListener!=null)
			{
				PositionListener listener=owner.positionListener;
			}
			return;
		}
		
		if(msg.what==1111)
		{
			// An icon already outside [0, screenWidth-size] is treated as hidden, so no animation
			// runs and touch has to be re-enabled here instead of by TouchEnableListener.
			if(owner.layoutParams.x<0 || owner.layoutParams.x>owner.screenWidth-owner.size)
			{
				owner.touchEnabled=true;
				return;
			}
			
			owner.layoutParams.alpha=0.7f;
			
			float startx=owner.layoutParams.x;
			
			float endx=-owner.size/2;
			
			if(owner.layoutParams.x+owner.size/2<owner.screenWidth/2)
			{
				//左侧贴边
				owner.iconView.setImageBitmap(ResUtil.getBitmap("icon_float2.png"));
			}
			else
			{
				// On the right half the icon slides right by half its size. For example,
				// screenWidth 1080, size 100 and x 980 give endx 1030; the left case always ends
				// at -50.
				endx=owner.layoutParams.x+owner.size/2;
				Bitmap bitmap=ResUtil.getBitmap("icon_float2.png");
				owner.iconView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), new Matrix(){
					{postScale(-1,1);}
				},true));//镜像bitmap
			}
			
			ValueAnimator hideAnimator = ValueAnimator.ofFloat(startx,endx);
			hideAnimator.setDuration(150);
			hideAnimator.addUpdateListener(new MoveUpdater(owner));
			hideAnimator.addListener(new TouchEnableListener(owner));
			hideAnimator.start();
		}
	}

}
