/*
 * Draws a rectangle whose four corners each have their own radius. Four rounded rectangles are
 * overlapped, each anchored at one corner and covering two thirds of the width and height, so the
 * middle hides the inner corners while each outer corner keeps its own radius. A border-colored
 * pass covers the full size. A fill-colored pass then uses the same anchors but pulls the outer
 * edges in by inset, leaving a border ring inset pixels wide. Size comes from the constructor, not
 * the canvas bounds.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class QuadRoundDrawable extends Drawable {
    private final int width;
    private final int height;
    private final int borderColor;
    private final int fillColor;

    private final float topLeftRadius;
    private final float topRightRadius;
    private final float bottomLeftRadius;
    private final float bottomRightRadius;

    private final int inset;

    /**
     * Shared across draw calls; every coordinate is rewritten before each drawRoundRect, so no
     * value carries over between rectangles.
     */
    private Paint paint = new Paint();
    private RectF rect = new RectF();

    QuadRoundDrawable(int borderColor, int width, int height, float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius, int fillColor, int inset) {
        super();
        this.borderColor = borderColor;
        this.width = width;
        this.height = height;
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
        this.fillColor = fillColor;
        this.inset = inset;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(borderColor);

        rect.left = 0F;
        // For width 300 and height 150, the top-left piece spans x 0..200 and y 0..100; the
        // top-right spans 100..300, and the bottom pieces span y 50..150. Each inner corner
        // therefore lies inside another piece.
        rect.right = width / 1.5F;
        rect.top = 0F;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, topLeftRadius, topLeftRadius, paint);
        // width / 3 is integer division, so width 100 gives 33 rather than 33.33; the pieces still
        // overlap because the left pieces reach 66.67.
        rect.left = width / 3;
        rect.right = width;
        rect.top = 0F;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, topRightRadius, topRightRadius, paint);
        rect.left = 0F;
        rect.right = width / 1.5F;
        rect.top = height / 3F;
        rect.bottom = height;
        canvas.drawRoundRect(rect, bottomLeftRadius, bottomLeftRadius, paint);
        rect.left = width / 3;
        rect.right = width;
        rect.top = height / 3;
        rect.bottom = height;
        canvas.drawRoundRect(rect, bottomRightRadius, bottomRightRadius, paint);

        paint.setColor(fillColor);

        // Only the outer edges move in by inset, since the inner edges sit under the other pieces.
        // With inset 2, the top-left fill spans 2..200 by 2..100.
        rect.left = inset;
        rect.right = width / 1.5F;
        rect.top = inset;
        rect.bottom = height / 1.5F;
        // The fill reuses the border's radius, so at a corner the visible ring can differ from
        // inset.
        canvas.drawRoundRect(rect, topLeftRadius, topLeftRadius, paint);
        rect.left = width / 3;
        rect.right = width - inset;
        rect.top = inset;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, topRightRadius, topRightRadius, paint);
        rect.left = inset;
        rect.right = width / 1.5F;
        rect.top = height / 3F;
        rect.bottom = height - inset;
        canvas.drawRoundRect(rect, bottomLeftRadius, bottomLeftRadius, paint);
        rect.left = width / 3F;
        rect.right = width - inset;
        rect.top = height / 3F;
        rect.bottom = height - inset;
        canvas.drawRoundRect(rect, bottomRightRadius, bottomRightRadius, paint);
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
