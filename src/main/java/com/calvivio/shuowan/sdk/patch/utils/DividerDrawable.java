/*
 * Draws a horizontal rule one dp tall across the full width of the canvas, at its top edge, in a
 * fixed opaque color. The height comes from ShuoWanUtils.dpToScreenPx. Alpha and color-filter
 * requests are ignored, and opacity is reported as unknown.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class DividerDrawable extends Drawable {
	private final Context context;

	DividerDrawable(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas) {
		// A new Paint is built on every draw, so the color can't be changed from outside.
		Paint paint = new Paint();
		paint.setColor(0xFFB5B5B5);
		RectF rect = new RectF();
		rect.left = 0F;
		rect.right = canvas.getWidth();
		rect.top = 0F;
		rect.bottom = ShuoWanUtils.dpToScreenPx(context, 1);
		canvas.drawRect(rect, paint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
