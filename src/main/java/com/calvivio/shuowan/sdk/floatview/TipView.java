/*
 * The bottom-of-screen hide zone is a 140 dp square image, centred horizontally, with a hint label
 * over its lower part. setHighlighted switches the image between half and full opacity.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.res.ResUtil;

/**
 * 屏幕底部的隐藏区域：拖动浮标时显示，浮标在区域内时高亮
 */
final class TipView extends FrameLayout
{
	private ImageView zone;

	TipView(Activity activity)
	{
		super(activity);

		// One size drives both the image and the label margin. Example: a size of 280 px puts the
		// label 35 px above the bottom.
		int size=ShuoWanUtils.dpToScreenPx(activity, 140);

		zone=new ImageView(activity);
		zone.setScaleType(ImageView.ScaleType.FIT_CENTER);
		zone.setImageBitmap(ResUtil.getBitmap("tip_light.png"));
		addView(zone,new FrameLayout.LayoutParams(size,size,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));

		TextView label=ShuoWanUtils.createTextView(activity, "拖到此处隐藏，摇一摇可找回", 12, Color.WHITE, false);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin=size/8;
		addView(label,lp);

		// Starts in the unhighlighted state, matching setHighlighted(false).
		zone.setAlpha(0.5f);
	}

	/**
	 * 浮标是否在隐藏区域内
	 * @param highlighted 是否高亮
	 */
	final void setHighlighted(boolean highlighted)
	{
		zone.setAlpha(highlighted?1f:0.5f);
	}
}
