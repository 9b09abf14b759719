/*
 * Draws a rounded rectangle with a border using two overlapping fills. The full width-by-height
 * rectangle is painted in the border color. The same shape, pulled in by borderWidth on every
 * side, is then painted in the fill color with the same corner radius, leaving a border ring. Size
 * comes from the constructor, not the canvas bounds, and alpha and color filters are ignored.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class RoundedBorderDrawable extends Drawable {
    private final int fillColor;
    private final int width;
    private final int height;
    private final float radius;
    private final int borderColor;
    private final int borderWidth;

    RoundedBorderDrawable(int fillColor, int width, int height, float radius, int borderColor, int borderWidth) {
        super();
        this.fillColor = fillColor;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        RectF rect = new RectF();
        rect.left = 0F;
        rect.right = width;
        rect.top = 0F;
        rect.bottom = height;
        // Outer shape in the border color; the fill drawn next covers all of it except the ring.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(fillColor);
        RectF rectInset = new RectF();
        // For 200 by 80 with borderWidth 2, the fill spans x 2..198 and y 2..78. With borderWidth
        // 0 the fill covers the border completely.
        rectInset.left = borderWidth;
        rectInset.right = width - borderWidth;
        rectInset.top = borderWidth;
        rectInset.bottom = height - borderWidth;
        // The inset shape reuses the outer radius rather than a smaller one, so the ring's
        // thickness at the corners can differ from borderWidth.
        canvas.drawRoundRect(rectInset, radius, radius, paint);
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
