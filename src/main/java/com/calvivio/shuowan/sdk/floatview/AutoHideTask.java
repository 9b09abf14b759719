/*
 * Fires three seconds after scheduleHide: while the watcher is active it re-arms the timer,
 * otherwise it locks touch and posts message 1111 so the handler slides the icon aside.
 */
package com.calvivio.shuowan.sdk.floatview;

import java.util.TimerTask;

final class AutoHideTask extends TimerTask
{
    private FloatWindowView owner;
	AutoHideTask(FloatWindowView owner)
	{
		this.owner=owner;
	}
	
	@Override
	public final void run() 
	{
		if(owner.isAttached)
		{
			if(owner.watcher.isActive())
			{
				owner.scheduleHide();
			}
			else
			{
				owner.touchEnabled=false;
				owner.handler.sendEmptyMessage(1111);
			}
		}
	}

}
