/*
 * Wraps every child of its subclasses in an inner RelativeLayout that carries a rounded
 * translucent background and is centered in this layout. addView, both background setters and
 * setPadding are redirected to that container. onCreate must have run before any of these are
 * called, because container is null until then.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

public abstract class RoundedContainerView extends BaseScaledLayout {
	private int bgColor = 0xcc000000;
	private RelativeLayout container;
	private int radius;

	public RoundedContainerView(Context context) {
		super(context);
	}

	// 将子布局放入container中
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Subclasses calling super.addView therefore land inside the rounded box.
		container.addView(child, params);
	}

	// 加载子布局
	@Override
	protected void onCreate(Context context) {
		// 自定义圆角半径
		radius = ShuoWanUtils.dpToPx(context, 3);

		// 圆角布局,带半透明背景
		container = new RelativeLayout(context);
		container.setBackgroundDrawable(ShuoWanUtils.createHeaderBarDrawable(context,
				bgColor));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// super.addView skips the override above, so the container goes into this layout itself
		// rather than into itself.
		super.addView(container, lp);
	}

	/**
	 * 在自己布局内部的圆角布局container中设置背景
	 */
	@Override
	public void setBackground(Drawable background) {
		container.setBackgroundDrawable(background);
	}

	/**
	 * 在自己布局内部的圆角布局container中设置背景
	 */
	@Override
	public void setBackgroundColor(int color) {
		Drawable background = ShuoWanUtils.createHeaderBarDrawable(getContext(),
				color);
		container.setBackgroundDrawable(background);
	}

	/**
	 * 设置圆角布局的内边距
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Half the radius is added to the top: if radius is 9px, setPadding(0, 0, 0, 60) gives the
		// container a top padding of 4.
		container.setPadding(left, radius / 2 + top, right, bottom);
	}

	/**
	 * 设置布局宽度
	 */
	public void setWidth(int width) {
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = width;
		// Edits the container's current layout params in place; requestLayout makes the new width
		// take effect.
		container.requestLayout();
	}
}
