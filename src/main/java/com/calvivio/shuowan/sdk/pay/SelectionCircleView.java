/*
 * Custom selection indicator sized from its owning CouponItemView's getPixelWith720. onDraw layers
 * rounded rectangles using one reused Paint and RectF: a filled outer rectangle, then a white one
 * inset by strokeWidth that leaves a ring, then, when active and checked, a third filled rectangle
 * as the inner mark. The setters redraw only when the state actually changes.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class SelectionCircleView extends View {

    private CouponItemView dimensSource;
    /**
     * active starts true, so a new view draws in activeColor until setActive(false) is called.
     */
    private boolean checked, active = true;
    private Paint paint;
    /**
     * Ring thickness in pixels, computed once at construction; the corner radius is recomputed on
     * every draw.
     */
    private int strokeWidth;
    private int activeColor = 0xFFFF7F00, inactiveColor = 0xFFCCCCCC;
    private RectF rect;

    public SelectionCircleView(CouponItemView listItem, Context context) {
        super(context);
        dimensSource = listItem;
        strokeWidth = listItem.getPixelWith720(3);
        rect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Only a real change triggers invalidate, so repeated calls with the same value cause no
     * redraw.
     */
    public final void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * An inactive view is drawn as a grey ring without the inner dot.
     */
    public final void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            invalidate();
        }
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Example: a 30-pixel view with strokeWidth 3 gets an outer fill spanning 0 to 30 and a white
     * fill spanning 3 to 27, leaving a 3-pixel ring. When checked, it also gets an inner fill
     * spanning 9 to 21, which leaves a 6-pixel white gap.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        if (active) {
            // The colour is set for each layer because the single Paint keeps whatever colour the
            // previous layer or draw left on it.
            paint.setColor(activeColor);
            if (checked) {
                rect.left = 0;
                rect.top = 0;
                rect.right = canvas.getWidth();
                rect.bottom = canvas.getHeight();
                canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
                paint.setColor(0xFFFFFFFF);
                rect.left = strokeWidth;
                rect.top = strokeWidth;
                rect.right = (canvas.getWidth() - strokeWidth);
                rect.bottom = (canvas.getHeight() - strokeWidth);
                canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
                // Switching back after the white layer is needed, or the inner mark would be drawn
                // white.
                paint.setColor(activeColor);
                rect.left = strokeWidth * 3;
                rect.top = strokeWidth * 3;
                rect.right = (canvas.getWidth() - strokeWidth * 3);
                rect.bottom = (canvas.getHeight() - strokeWidth * 3);
                canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
            } else {
                rect.left = 0;
                rect.top = 0;
                rect.right = canvas.getWidth();
                rect.bottom = canvas.getHeight();
                canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
                paint.setColor(0xFFFFFFFF);
                rect.left = strokeWidth;
                rect.top = strokeWidth;
                rect.right = (canvas.getWidth() - strokeWidth);
                rect.bottom = (canvas.getHeight() - strokeWidth);
                canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
            }
        } else {
            // checked is kept but not drawn while inactive, so the mark reappears once
            // setActive(true) is called.
            paint.setColor(inactiveColor);
            rect.left = 0;
            rect.top = 0;
            rect.right = canvas.getWidth();
            rect.bottom = canvas.getHeight();
            canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);

            paint.setColor(0xFFFFFFFF);
            rect.left = strokeWidth;
            rect.top = strokeWidth;
            rect.right = (canvas.getWidth() - strokeWidth);
            rect.bottom = (canvas.getHeight() - strokeWidth);
            canvas.drawRoundRect(rect, dimensSource.getPixelWith720(2), dimensSource.getPixelWith720(2), paint);
        }

        super.onDraw(canvas);
    }
}
