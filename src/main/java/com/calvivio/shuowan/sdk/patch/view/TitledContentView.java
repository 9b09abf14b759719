/*
 * Lays out a header of logo, title, optional second title and divider inside the rounded
 * container, then a content area below it. Header views go in through super.addView, while this
 * class's addView override sends every later child to contentContainer. The setters change header
 * text, the logo bitmap and visibility, so they need the views that onCreate builds.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.res.ResUtil;

public abstract class TitledContentView extends RoundedContainerView {
	private TextView titleView;
	private ImageView logoView;
	private TextView secondTitleView;
	private View divider;
	private String logoPath;

	protected View contentView;
	protected RelativeLayout contentContainer;

	public TitledContentView(Context context) {
		super(context);
	}

	/**
	 * 子View添加到内容区域中
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Header views bypass this by calling super.addView.
		contentContainer.addView(child, params);
	}

	/**
	 * 获得内容区域的容器
	 */
	public View getContentView() {
		return contentContainer;
	}

	/**
	 * 隐藏logo
	 */
	public void hideLogo() {
		logoView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 隐藏第二标题
	 */
	public void hideSecondTitle() {
		secondTitleView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Context context) {
		// Runs first so the rounded container exists before super.addView is used below.
		super.onCreate(context);
		int oneDp = ShuoWanUtils.dpToPx(context, 1);

		// logo
		logoPath = "logo.png";
		logoView = new ImageView(context);
		logoView.setId(703710);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap logoBitmap = ResUtil.getBitmap("logo.png");
		logoView.setImageBitmap(logoBitmap);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.getPixelWith720(38), getPixelWith720(37));
		lp.leftMargin = getPixelWith720(37);
		lp.topMargin = this.getPixelWith720(31);
		super.addView(logoView, lp);

		// 标题
		titleView = new TextView(context);
		titleView.setTextColor(0xff297125);
		titleView.setText("");
		// A left padding of 78 clears the logo (37 margin plus 38 width), and bottom gravity with
		// a bottom padding of 20 sets the text near the header's lower edge; setTitle restores
		// these same values.
		titleView.setPadding(getPixelWith720(78), 0, 0, getPixelWith720(20));
		titleView.setGravity(Gravity.BOTTOM);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPixelWith720(30));
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getPixelWith720(93));
		super.addView(titleView, lp4);

		// 第二标题
		secondTitleView = new TextView(context);
		secondTitleView.setText("");
		secondTitleView.setTextColor(0xff808080);
		secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getPixelWith720(26));
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.topMargin = getPixelWith720(33);
		lp5.rightMargin = getPixelWith720(37);
		super.addView(secondTitleView, lp5);

		// 分割线
		divider = new View(context);
		divider.setBackgroundColor(0xcc808080);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getPixelWith720(1));
		// The title is 93 tall and this line sits at topMargin 93, so it draws just under the
		// title.
		lp2.topMargin = getPixelWith720(93);
		super.addView(divider, lp2);

		// content
		contentContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The content starts below the title and divider: the 93 header offset plus one dp.
		lp1.topMargin = oneDp + getPixelWith720(93);
		super.addView(contentContainer, lp1);
	}

	/**
	 * 移除内容View对象
	 */
	public void removeContentView() {
		// Clears every child of the content area, including ones added through addView, not only
		// contentView.
		int len = contentContainer.getChildCount();
		if (len == 0) {
			return;
		}
		// 从后往前移除，避免移除后下标错位
		for (int i = len - 1; i >= 0; i--) {
			View view = contentContainer.getChildAt(i);
			contentContainer.removeView(view);
		}
	}

	/**
	 * 设置内容View对象，默认宽度占满、高度自适应
	 */
	public void setContentView(View view) {
		setContentView(view, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置内容View对象，需指定Layout
	 */
	public void setContentView(View view, RelativeLayout.LayoutParams lp) {
		// A null view or the view already set is ignored; otherwise all current content is removed
		// first, so after this call the area holds just this view.
		if (view != null && contentView != view) {
			removeContentView();
			contentView = view;
			contentContainer.addView(view, lp);
		}
	}

	/**
	 * 设置默认图标
	 */
	public void setDefaultLogo() {
		setLogo("logo.png");
	}

	/**
	 * 设置图标
	 * 
	 * @param path
	 *            图片资源名
	 */
	public void setLogo(String path) {
		// Null or empty paths are ignored, and a path equal to the current one skips reloading the
		// bitmap.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (!logoPath.equals(path)) {
			logoPath = path;
			Bitmap logoBitmap = ResUtil.getBitmap(path);
			logoView.setImageBitmap(logoBitmap);
		}
	}

	/**
	 * 设置第二标题
	 * 
	 * @param title
	 *            文本内容
	 */
	public void setSecondTitle(String title) {
		secondTitleView.setText(title);
		secondTitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            文本内容
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		// Re-applies the default padding and bottom gravity, undoing any earlier setTitleGravity.
		titleView.setPadding(getPixelWith720(78), 0, 0, getPixelWith720(20));
		titleView.setGravity(Gravity.BOTTOM);
	}

	/**
	 * 设置标题的Gravity属性
	 */
	public void setTitleGravity(int gravity) {
		// Padding is cleared so the gravity applies across the title's full area instead of the
		// padded area.
		titleView.setPadding(0, 0, 0, 0);
		titleView.setGravity(gravity);
	}

	/**
	 * 显示logo
	 */
	public void showLogo() {
		logoView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示第二标题
	 */
	public void showSecondTitle() {
		secondTitleView.setVisibility(View.VISIBLE);
	}

}
