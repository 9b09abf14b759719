/*
 * Draggable floating icon in its own toast-type window, plus a bottom strip window (TipView) that
 * serves as a drop target for removing it. One instance is held statically; show() attaches both
 * windows, hide() and restore() detach and re-attach them, and destroy() releases everything. On
 * press the icon snaps to the nearest side edge and is then dragged under the finger. On release
 * it is either removed over the strip, saved or animated to an edge, or it opens SDKActivity as a
 * tap. Every interaction restarts a three-second timer that hands off to AutoHideTask.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.base.utils.EventUtil;
import com.calvivio.shuowan.sdk.patch.callback.ShakeCallback;
import com.calvivio.shuowan.sdk.patch.utils.DeviceUtils;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.res.ResUtil;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import java.util.Timer;

/**
 * 研运SDK悬浮窗View类
 */
@SuppressLint("NewApi")
public final class FloatWindowView extends FrameLayout 
{
	WindowManager windowManager;
	/**
	 * Icon window placement in screen pixels from the top-left (gravity LEFT|TOP), plus its alpha;
	 * shared with the handler and the animation helpers.
	 */
	WindowManager.LayoutParams layoutParams;
	ImageView iconView;
    private Bitmap iconBitmap;
	/**
	 * Icon edge length in pixels; a docked icon sits at x 0 or at screenWidth-size.
	 */
	int size;
	int screenWidth;
	private int screenHeight;
	private PointF touchDown=new PointF();
	private boolean dragging=false;
	private boolean autoDock=true;
	private Activity activity;
	/**
	 * Which half of the screen the icon's centre was last dragged into; it picks the left or right
	 * snap animation on release.
	 */
	private boolean onLeftSide=true;
	private boolean tipShown=false;
	private TipView tipView;
	private WindowManager.LayoutParams tipLayoutParams;
	private static FloatWindowView instance;
	public boolean dismissed;
	/**
	 * Set when the icon is dropped on the strip without a dialog; it blocks restore() and stops
	 * the snap end listeners from saving a position.
	 */
	public boolean removed;
	public boolean isAttached;
	public boolean hidden;
	/**
	 * Cleared by AutoHideTask before the hide slide; while false every touch is swallowed.
	 */
	boolean touchEnabled=true;
	private int tipHeight;
	/**
	 * Cleared when the SDK is unavailable, so a drop on the strip removes the icon without the
	 * confirmation dialog.
	 */
	private boolean tipEnabled=true;
	WindowWatcher watcher;
	
	PositionListener positionListener;
	private ShakeDetector shakeDetector;
	
	/**
	 * 创建悬浮窗View
	 * @param activity Activity对象
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private FloatWindowView(Activity activity)
	{
		super(activity);
		
		this.activity=activity;
		
		// One seventh of the SDK dialog width, e.g. a 700 px dialog width gives a 100 px icon.
		size=ShuoWanUtils.getDialogWidth(activity)/7;
		screenWidth=ShuoWanUtils.getScreenWidth(activity);
		screenHeight=ShuoWanUtils.getScreenHeight(activity);

		windowManager=(WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);

		layoutParams=new WindowManager.LayoutParams(size,size,WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.RGBA_8888);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
		   layoutParams.flags|=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;			
		}
		layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
		
		// Starts at the position saved after the last drag, or at the top-left corner when nothing
		// is saved.
		layoutParams.x=ShuoWanUtils.getPrefInt(this.activity,"shuowan_config","float_x",0);
		layoutParams.y=ShuoWanUtils.getPrefInt(this.activity,"shuowan_config","float_y",0);
		
		iconView=new ImageView(activity);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams ip=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ip.gravity=Gravity.CENTER;
		this.addView(iconView,ip);
		
		iconBitmap=ResUtil.getBitmap("icon_float.png");
		iconView.setImageBitmap(iconBitmap);
		
		tipView=new TipView(activity);
		tipView.setVisibility(View.GONE);
		tipLayoutParams = new WindowManager.LayoutParams();
		tipHeight=ShuoWanUtils.dpToScreenPx(activity, 140);
		tipLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		tipLayoutParams.height = tipHeight;
		tipLayoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		tipLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		tipLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		tipLayoutParams.format = PixelFormat.RGBA_8888;
	}
	
	public static FloatWindowView getInstance(Activity activity)
	{
		// Created only on the first call; the Activity argument is ignored on later calls until
		// destroy() clears the instance.
		if(instance==null)
		{
			instance=new FloatWindowView(activity);
		}
		return instance;
	}
	
	
	private void playShowAnimation()
	{
		AnimationSet as=new AnimationSet(true);
		ScaleAnimation sa=new ScaleAnimation(0, 1, 0, 1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		sa.setDuration(200);
		as.addAnimation(sa);
		AlphaAnimation aa=new AlphaAnimation(0,1);
		aa.setDuration(200);
		as.addAnimation(aa);
		iconView.startAnimation(as);
	}
	
	
	/**
	 * True when the icon is low enough to overlap the strip and its left edge lies in a band
	 * around the screen centre, e.g. width 1080, tipHeight 420 and icon 100 give 280 < x < 700.
	 */
	private boolean isOverTipZone()
	{
		return (layoutParams.y>this.screenHeight-tipHeight-layoutParams.height/2 && layoutParams.x>(screenWidth-tipHeight)/2-layoutParams.width/2 &&  layoutParams.x<screenWidth/2+tipHeight/2-layoutParams.width/2);
	}
	
	private void hideTip()
	{
		tipView.setVisibility(View.GONE);
		// The strip window is only added while the icon is attached, so its layout is refreshed
		// only then.
		if(isAttached)
		{
			windowManager.updateViewLayout(tipView, tipLayoutParams);
		}
	}
	
	private Timer hideTimer;
    
	/**
	 * Field initialisers run inside the constructor, so this handler is bound to the constructing
	 * thread's looper and the Timer thread of AutoHideTask can hand UI work back through it.
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler =new FloatHandler(this);
	
	final void scheduleHide() 
	{
		// Cancelling first keeps a single pending hide, so every interaction restarts the
		// three-second countdown.
		if(hideTimer!=null)
		{
			hideTimer.cancel();
		}
		hideTimer=new Timer();
		hideTimer.schedule(new AutoHideTask(this), 3000);
	}
	
	
	/**
	 * 显示悬浮窗
	 */
	public final void show()
	{
		// The strip window is added before the icon and outside the try, so an exception here
		// reaches the caller with nothing attached.
		windowManager.addView(tipView, tipLayoutParams);
		
		watcher=new WindowWatcher(activity, this,windowManager);
		
		try
		{
	    	if(windowManager!=null)
	    	{
				windowManager.addView(this, layoutParams);
	    	}
			// isAttached is set only when addView did not throw; hide(), hideTip() and
			// AutoHideTask all depend on it.
			isAttached=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(positionListener!=null)
		{
			// Only a start on the right half raises onSideChanged(false); a start on the left half
			// is reported through the position alone.
			if(layoutParams.x+size/2>screenWidth/2)
			{
				positionListener.onSideChanged(false);
			}
			positionListener.onPositionChanged(layoutParams.y, layoutParams.x);
		}
		
		scheduleHide();
		
		if(ShuoWanUtils.isSdkAvailable())
		{
			// Clearing first keeps exactly one shake callback across repeated show() calls.
			EventUtil.getInstance().removeAllCallback("event.key.shake");
			EventUtil.getInstance().addCallback("event.key.shake",new ShakeCallback(this));
			shakeDetector=new ShakeDetector(activity);
		}
		else
		{
			tipEnabled=false;
		}

		playShowAnimation();
	}


	/**
	 * 设置位置监听器,监听悬浮窗位置变化
	 * @param positionListener 位置监听器
	 */
	public final void setPositionListener(PositionListener positionListener) 
	{
		this.positionListener = positionListener;
	}
	
	/**
	 * 浮标是否已经隐藏
	 * @param hidden 是否已经隐藏
	 */
	public final void setHidden(boolean hidden)
	{
		this.hidden=hidden;
	}
	
	public final void onHide()
	{
		
	}

	/**
	 * 隐藏悬浮窗
	 */
	public final void hide()
	{
		// Removing a view that is not attached throws, so the isAttached check makes repeated
		// hide() calls harmless.
		if(isAttached)
		{
			if(hideTimer!=null)
			{
				hideTimer.cancel();
				hideTimer.purge();
				hideTimer=null;
			}
			isAttached=false;
			
			if(windowManager!=null)
			{
				windowManager.removeView(this);
				windowManager.removeView(tipView);
			}

			watcher.detach();
		}
	}

	
	/**
	 * 恢复悬浮窗
	 */
	public final void restore()
	{
		// An icon dropped on the strip stays removed, and an already attached icon is left as it
		// is.
		if(!removed && !isAttached)
		{
			iconView.setImageBitmap(iconBitmap);
			layoutParams.alpha=1;
			
			// Snaps back to the nearer edge and undoes the half-hidden offset, e.g. size 100 and x
			// -50 give a centre at 0, so x becomes 0.
			if(layoutParams.x+size/2<screenWidth/2)
			{
				layoutParams.x=0;
			}
			else
			{
				layoutParams.x=screenWidth-size;
			}

	    	if(windowManager!=null)
	    	{
	    		windowManager.addView(tipView, tipLayoutParams);
				windowManager.addView(this, layoutParams);
	    	}
			
			if(positionListener!=null)
			{
				positionListener.onPositionChanged(layoutParams.y, layoutParams.x);
			}
			
			isAttached=true;
			
			playShowAnimation();
			
			scheduleHide();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) 
	{
		// While the hide slide runs, all touches are consumed and ignored.
		if(!touchEnabled)
		{
			return true;
		}
		
		switch(event.getAction())
		{
		   case MotionEvent.ACTION_DOWN:
			   
				// Width is read again on every press so that a rotated screen docks correctly.
				screenWidth=ShuoWanUtils.getScreenWidth(getContext());
				
				if(hideTimer!=null)
				{
					hideTimer.cancel();
					hideTimer.purge();
					hideTimer=null;
				}
				layoutParams.alpha=1;
				
				iconView.setImageBitmap(iconBitmap);
				
				// Pressing a half-hidden icon brings it fully back on screen: with screenWidth
				// 1080 and size 100, x 1030 has its centre at 1080 ≥ 540, so x becomes 980.
				if(layoutParams.x+size/2<screenWidth/2)
				{
					layoutParams.x=0;
				}
				else
				{
					layoutParams.x=screenWidth-size;
				}
				iconView.setImageBitmap(iconBitmap);
		    	if(windowManager!=null)
		    	{
			   		windowManager.updateViewLayout(this, layoutParams);
		    	}
			   touchDown.x=event.getRawX();
			   touchDown.y=event.getRawY();
			   dragging=false;
			   tipShown=false;
			   break;
		   case MotionEvent.ACTION_UP:
			  if(dragging)
			  {
				  if(isOverTipZone())
				  {
					  // Dropped on the strip: the saved pre-drag position is put back into
					  // layoutParams before the window is detached.
					  layoutParams.x=ShuoWanUtils.getPrefInt(activity,"shuowan_config","float_x",0);
					  layoutParams.y=ShuoWanUtils.getPrefInt(activity,"shuowan_config","float_y",0);
					  hide();
					  // With the remove_float_tip flag set (default true) and tipEnabled, a
					  // TipDialog decides what happens next; the break skips the trailing
					  // scheduleHide.
					  if(ShuoWanUtils.getPrefFlag(getContext(), "shuowan_config", "remove_float_tip", true) && tipEnabled)
					  {
						  new TipDialog(getContext()).setListener(new TipDismissListener(this)).show();
						  hideTip();
						  break;
					  }
					  else
					  {
						  // Otherwise the removal is final; the scheduleHide below still runs, but
						  // its task does nothing because isAttached is now false.
						  dismissed=true;
						  removed=true;
					  }
				  }
				  else
				  {
					  // A drop that is already on an edge is saved at once; a drop anywhere else
					  // is animated to the side chosen by onLeftSide and saved by the end
					  // listener.
					  if(layoutParams.x==0)
					  {
						  ShuoWanUtils.savePrefInt(getContext(), "shuowan_config", "float_x",layoutParams.x);
						  ShuoWanUtils.savePrefInt(getContext(), "shuowan_config", "float_y", layoutParams.y);
					  }
					  else if(layoutParams.x==screenWidth-size)
					  {
						  ShuoWanUtils.savePrefInt(getContext(), "shuowan_config", "float_x",layoutParams.x);
						  ShuoWanUtils.savePrefInt(getContext(), "shuowan_config", "float_y", layoutParams.y);
					  }
					  else
					  {
						  if(autoDock)
						  {
							  if(onLeftSide)
							  {
								 ValueAnimator leftSnap = ValueAnimator.ofFloat(0, 1).setDuration(300);
								 leftSnap.addUpdateListener(new LeftSnapUpdater(this));
								 leftSnap.addListener(new LeftSnapEndListener(this));
								 leftSnap.start();
							  }
							  else
							  {
								  ValueAnimator rightSnap = ValueAnimator.ofFloat(0, 1).setDuration(300);
									 rightSnap.addUpdateListener(new RightSnapUpdater(this));
									 rightSnap.addListener(new RightSnapEndListener(this));
									 rightSnap.start();
							  }
						  }
					  }
				  }
				  
				  hideTip();
			  }
			  else
			  {
				  // A release within the touch slop counts as a tap and opens SDKActivity, with a
				  // page address in the h extra.
				  Intent intent=new Intent(activity,SDKActivity.class);
				  intent.putExtra("a", "d");
				  LoginSession session=ShuoWanUtils.loadUser(getContext());
				  if(session==null)
				  {
					 session=new LoginSession();
				  }
				  
				  StringBuilder url=new StringBuilder();
				  url.append("http://portal.example/sdkfloat.php?m=&c=Index&a=index&appid=").append(SdkConfig.appId).append("&gameid=").append(SdkConfig.gameId);
					url.append("&device_num=").append(ShuoWanUtils.getDeviceNum(getContext()));
					url.append("&agent_game=").append(SdkConfig.agentId).append("&username=").append(Uri.encode(SdkConfig.user.username)).append("&loginname=");
  
					// The login name comes from the stored login_phone when the login_type
					// preference equals 1112 (default 1111), otherwise from the saved user name.
					if(1112==ShuoWanUtils.getPrefInt(getContext(), "shuowan_config", "login_type", 1111))
					{
						url.append(Uri.encode(ShuoWanUtils.getPrefString(getContext(), "shuowan_config", "login_phone", "")));
					}
					else
					{
						url.append(Uri.encode(ShuoWanUtils.getUserName(getContext())));	
					}
					
					url.append("&id=").append(SdkConfig.user.userId);
					
					// Optional session fields are appended only when they are non-empty; free-text
					// values pass through Uri.encode.
					if(!TextUtils.isEmpty(session.mid))
					{
					    url.append("&mid=").append(session.mid);
					}

					if(!TextUtils.isEmpty(session.mobile))
					{
						url.append("&mobile=").append(session.mobile);
					}
					
					if(!TextUtils.isEmpty(session.email))
					{
						url.append("&email=").append(Uri.encode(session.email));
					}
					
					url.append("&logintime=").append(session.loginTime)
				    .append("&login_key=").append(SdkConfig.user.loginKey)
				    .append("&sign=").append(session.sign).append("&device=").append(DeviceUtils.isCompatibleCpu()?"Emulator":"Phone")
				    .append("&device_name=").append(Uri.encode(DeviceUtils.getDeviceModel()));
					intent.putExtra("h", url.toString());
				  intent.putExtra("hide_title", true);
				  activity.startActivity(intent);
			  }
			  
			  // Every release, tap or drag, restarts the hide countdown.
			  scheduleHide();
			  break;
		   case MotionEvent.ACTION_MOVE:
			   float rawY=event.getRawY();
			   float rawX=event.getRawX();
			   if(dragging)
			   {
				   // Centres the icon horizontally on the finger with its bottom edge at the
				   // finger, then clamps it inside the screen.
				   layoutParams.x=(int) event.getRawX()-size/2;
				   layoutParams.y=(int) event.getRawY()-size;
				   
			       if(layoutParams.x<0)
					{
						layoutParams.x=0;
					}
					
					if(layoutParams.x>screenWidth-size)
					{
						layoutParams.x=screenWidth-size;
					}
					
					if(layoutParams.y<0)
					{
						layoutParams.y=0;
					}
					
					if(layoutParams.y>screenHeight-size)
					{
						layoutParams.y=screenHeight-size;
					}
					
			    	if(windowManager!=null)
			    	{
			    		windowManager.updateViewLayout(this, layoutParams);
			    	}
					// Highlights the strip while a drop at this point would remove the icon.
					tipView.setHighlighted(isOverTipZone());
					
					if(positionListener!=null)
					{
						positionListener.onPositionChanged(layoutParams.y,layoutParams.x);
					}
					
					// Side changes are reported only when the icon's centre crosses the centre
					// line, not on every move.
					if(layoutParams.x+size/2<screenWidth/2)
					{
						if(!onLeftSide)
						{
							onLeftSide=true;
						    if(positionListener!=null)
						    {
						    	positionListener.onSideChanged(true);
						    }
						}
					}
					else
					{
						if(onLeftSide)
						{
							onLeftSide=false;
						    if(positionListener!=null)
						    {
						    	positionListener.onSideChanged(false);
						    }	
						}
					}
			   }
			   else
			   {
				   // Dragging starts only after the finger travels beyond the system touch slop,
				   // e.g. moves of 6 and 8 px give a distance of 10; until then a release counts
				   // as a tap.
				   final PointF current=new PointF(rawX,rawY);
				   int dx=(int) Math.abs(touchDown.x-current.x);
				   int dy=(int) Math.abs(touchDown.y-current.y);
				   int dis=(int) Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2));
				   if(dis>ViewConfiguration.get(getContext()).getScaledTouchSlop())
				   {
					   dragging=true;
					   tipView.setVisibility(View.VISIBLE);
					   windowManager.updateViewLayout(tipView, tipLayoutParams);
				   }
			   }
			   break;
		}
		return true;
	}
	
	/**
	 * 销毁浮标View
	 */
	public final void destroy()
	{
		// Stops any pending hide so that AutoHideTask cannot run against a released view.
		if(hideTimer!=null)
		{
			hideTimer.cancel();
			hideTimer.purge();
			hideTimer=null;
		}
		isAttached=false;
		
		watcher.release();
		if(shakeDetector!=null)
		{
			shakeDetector.release();
			shakeDetector=null;
		}
		// Clearing the instance makes the next getInstance() build a fresh view with the current
		// screen sizes.
		instance=null;
		
		// Guarded because hide() may already have detached both windows, and removing a detached
		// view throws.
		try
		{
			if(windowManager!=null)
			{
		    	windowManager.removeView(this);
		    	windowManager.removeView(tipView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean performClick() 
	{
		destroy();
		return true;
	}

	@Override
	protected final void onConfigurationChanged(Configuration newConfig)
	{
		// Refreshes the cached width when the configuration changes, for example on rotation.
		screenWidth=ShuoWanUtils.getScreenWidth(getContext());
		super.onConfigurationChanged(newConfig);
	}
	
	
}
