/*
 * Watches the game's decor view through global layout callbacks. When its size changes after the
 * first real layout, it keeps the float view inside the new bounds and records the time. isActive
 * reports whether that time is less than 3000 ms old, detach forgets it, and release unregisters
 * and drops every reference.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

/**
 * 监视游戏窗口的大小变化（旋转屏幕、分屏）：变化后把浮标留在屏幕内，
 * 3秒内视为窗口仍在变化，浮标暂不贴边隐藏
 */
final class WindowWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
	private static final long ACTIVE_MILLIS=3000;

	private Activity activity;
	private FloatWindowView owner;
	private WindowManager windowManager;
	private View decor;
	private int width;
	private int height;
	/**
	 * volatile, so a time written in onGlobalLayout is visible to any thread that calls isActive.
	 */
	private volatile long changedAt;

	WindowWatcher(Activity activity, FloatWindowView owner, WindowManager windowManager)
	{
		this.activity=activity;
		this.owner=owner;
		this.windowManager=windowManager;
		decor=activity.getWindow().getDecorView();
		// These may be 0 if the decor has not been laid out yet.
		width=decor.getWidth();
		height=decor.getHeight();
		decor.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public final void onGlobalLayout()
	{
		int w=decor.getWidth();
		int h=decor.getHeight();
		if(w==width && h==height)
		{
			return;
		}
		// A previous size of 0 means this is the first real layout, so the size is only recorded.
		// After release, owner is null and changes are also only recorded.
		boolean first=width==0 || height==0;
		width=w;
		height=h;
		if(first || owner==null)
		{
			return;
		}
		changedAt=SystemClock.uptimeMillis();
		owner.screenWidth=ShuoWanUtils.getScreenWidth(activity);
		// Example: with screenWidth 1080 and size 150 after a rotation, x 2190 becomes 930. y is
		// clamped against the decor height and never goes below 0.
		if(owner.layoutParams.x>owner.screenWidth-owner.size)
		{
			owner.layoutParams.x=owner.screenWidth-owner.size;
		}
		if(owner.layoutParams.y>h-owner.size)
		{
			owner.layoutParams.y=Math.max(0, h-owner.size);
		}
		// Only a view currently added to the window manager can have its layout updated.
		if(owner.isAttached && windowManager!=null)
		{
			windowManager.updateViewLayout(owner, owner.layoutParams);
		}
	}

	/**
	 * 游戏窗口是否刚刚改变了大小
	 */
	final boolean isActive()
	{
		return changedAt!=0 && SystemClock.uptimeMillis()-changedAt<ACTIVE_MILLIS;
	}

	/**
	 * 浮标离开屏幕时调用：忘记未处理的变化
	 */
	final void detach()
	{
		changedAt=0;
	}

	/**
	 * 浮标销毁时调用：不再监视
	 */
	final void release()
	{
		decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		changedAt=0;
		activity=null;
		owner=null;
		windowManager=null;
	}
}
