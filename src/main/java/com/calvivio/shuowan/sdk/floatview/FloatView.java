/*
 * Anchors the floating icon to a host activity: an invisible 1x1 view is added to its content, the
 * shared FloatWindowView is shown and an online timer is started. Application lifecycle callbacks
 * then hide or restore the window and pause or resume the timer as the host pauses and resumes. A
 * list of resumed non-SDK activities decides when everything is torn down. performClick is the
 * teardown path, also taken when an SDK login screen resumes while the user is not logged in.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.login.LoginWindowView;
import com.calvivio.shuowan.sdk.patch.utils.GameOnlineUtil;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 研运SDK浮标管理类
 */
@SuppressLint("NewApi")
public class FloatView extends View implements Application.ActivityLifecycleCallbacks 
{
	private Activity activity;
	private GameOnlineUtil onlineUtil;
	

	/**
	 * 创建浮标对象
	 * @param activity Activity对象
	 */
	public FloatView(Activity activity) 
	{
		super(activity);

		setBackgroundColor(Color.TRANSPARENT);
		
		this.activity = activity;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1,1);
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		content.addView(this,params);
		
		activities = new ArrayList<Activity>();
		activities.add(this.activity);
		this.activity.getApplication().registerActivityLifecycleCallbacks(this);
		
		FloatWindowView.getInstance(this.activity).show();
		
		onlineUtil = new GameOnlineUtil(activity.getApplicationContext());
		onlineUtil.start();
	}

	/**
	 * Game activities seen resumed, seeded with the host; when the last one is destroyed the
	 * window, timer and shake callbacks are released.
	 */
	private List<Activity> activities;
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if(activities!=null &&  activities.contains(activity))
		{
			activities.remove(activity);			
		}
			
		// Teardown happens only when the last tracked activity is destroyed; failures are caught
		// so the lifecycle callbacks are still unregistered afterwards.
		if(activities!=null && activities.isEmpty())
		{	
			try
			{
				if(onlineUtil!=null)
				{
					onlineUtil.stop();
				}
				FloatWindowView.getInstance(this.activity).destroy();
				if(ShuoWanUtils.isSdkAvailable())
				{
					EventUtil.getInstance().removeAllCallback("event.key.shake");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		
		// Only the host activity's pause hides the window; other activities pausing leave it
		// attached.
		if(this.activity==activity)
		{
			if(FloatWindowView.getInstance(this.activity)!=null)
			{
				FloatWindowView.getInstance(this.activity).hide();
				FloatWindowView.getInstance(this.activity).setHidden(true);
			}
			if(onlineUtil!=null)
			{
				onlineUtil.pause();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		
		// SDKActivity screens are never added to the list, so resuming one neither counts as a
		// game activity nor restores the window.
		if(activity instanceof SDKActivity)
		{
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			
			if(content!=null)
			{
				View root = content.getChildAt(0);
				if(root!=null && root instanceof FrameLayout)
				{
					FrameLayout fLayout = (FrameLayout) root;
					
					View child =fLayout.getChildAt(0);
					
					// A login screen resumed while SdkConfig.isLogin is false removes the icon
					// entirely through performClick.
					if(child!=null && child instanceof LoginWindowView && !SdkConfig.isLogin)
					{
						try
						{
							performClick();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		else
		{
			if(!activities.contains(activity))
			{
				activities.add(activity);
			}
			
			// restore() does nothing when the window is still attached or was removed by the user.
			if(this.activity==activity)
			{
				if(FloatWindowView.getInstance(this.activity)!=null)
				{
					FloatWindowView.getInstance(this.activity).restore();
					FloatWindowView.getInstance(this.activity).setHidden(false);					
				}
				
				if(onlineUtil!=null)
				{
					onlineUtil.resume();
				}
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

		// Stopping the host pauses the timer again without touching the window.
		if(this.activity==activity)
		{
			if(onlineUtil!=null)
			{
				onlineUtil.pause();
			}
		}
	}

	@Override
	public boolean performClick() 
	{
		// Full teardown: stop the timer, destroy the window singleton, detach this view and stop
		// listening to lifecycle events; returns true as handled.
		if(onlineUtil!=null)
		{
			onlineUtil.stop();
		}
		
		FloatWindowView.getInstance(activity).destroy();
		
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		
		content.removeView(this);
		
		activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		
		if(ShuoWanUtils.isSdkAvailable())
		{
			EventUtil.getInstance().removeAllCallback("event.key.shake");
		}
		
		return true;
	}
}
