/*
 * Paints a header background. The whole canvas is filled with a rounded rectangle in the given
 * color, using a corner radius of three dp converted by ShuoWanUtils.dpToScreenPx. A strip as tall
 * as that radius is then painted across the top in a fixed second color. Alpha and color filters
 * are ignored.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class HeaderBarDrawable extends Drawable {
    private final Context context;
    private final int color;

    HeaderBarDrawable(Context context, int color) {
        super();
        this.context = context;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {
        int radius = ShuoWanUtils.dpToScreenPx(context, 3);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        RectF rect = new RectF();
        rect.left = 0F;
        rect.right = canvas.getWidth();
        rect.top = 0F;
        rect.bottom = canvas.getHeight();
        // Corners use the same value for the x and y radius, so they are circular arcs.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFF297915);
        RectF rectTop = new RectF();
        rectTop.left = 0F;
        rectTop.right = canvas.getWidth();
        rectTop.top = 0F;
        // The strip is exactly one radius tall and rounded with that same radius. With a 6 px
        // radius, the top 6 px take the second color and the strip's corners follow the body's
        // corners.
        rectTop.bottom = radius;
        canvas.drawRoundRect(rectTop, radius, radius, paint);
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
